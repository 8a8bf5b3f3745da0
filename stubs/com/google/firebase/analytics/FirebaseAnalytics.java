/* Stand-in for Firebase Analytics (a server): records and logs the events, user id and properties. */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    /** The events logged so far, oldest first. */
    public final List<Map.Entry<String, Bundle>> events = new ArrayList<>();
    public final Map<String, String> userProperties = new HashMap<>();
    public String userId;

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        // Events are only kept in memory and logged here, while the SDK sends them on to
        // Analytics.
        events.add(new AbstractMap.SimpleEntry<>(name, params));
        Log.i("StandIn", "FirebaseAnalytics logEvent " + name + " " + params);
    }

    public void setUserId(String id) {
        userId = id;
        Log.i("StandIn", "FirebaseAnalytics setUserId " + id);
    }

    public void setUserProperty(String name, String value) {
        userProperties.put(name, value);
        Log.i("StandIn", "FirebaseAnalytics setUserProperty " + name + " = " + value);
    }
}
