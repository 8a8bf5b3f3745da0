/*
 * Stand-in for the AppsFlyer SDK (an attribution service: not rebuilt). It records each event it
 * is given, and logs it under the tag "StandIn".
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    /** The events tracked so far, oldest first. */
    public final List<Map.Entry<String, Map<String, Object>>> events = new ArrayList<>();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    /**
     * Unlike the AppsFlyer SDK, this sends nothing to AppsFlyer and ignores context.
     */
    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        events.add(new java.util.AbstractMap.SimpleEntry<>(eventName, eventValues));
        Log.i("StandIn", "AppsFlyer trackEvent " + eventName + " " + eventValues);
    }
}
