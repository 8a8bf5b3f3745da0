/*
 * Forwards a named event to AppsFlyer, parsing its values from a JSON object string into a Map
 * with Gson and sending it with the app context.
 */
package com.zalsavik.h5.AppsFlyer;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;

import java.util.Map;

import org.cocos2dx.javascript.AppActivity;

public class AppsFlyer {
    private static final String TAG = "H5 AppsFlyer";

    public AppsFlyer() {      
    }

    public static void trackEvent(String strEventName, String strEventValues) {
        Map<String, Object> eventValue = new Gson().fromJson(strEventValues, Map.class); 
        AppsFlyerLib.getInstance().trackEvent(AppActivity.getContext(), strEventName, eventValue);
    }
}
