/*
 * Forwards analytics calls from the script side to a shared FirebaseAnalytics instance, turning an
 * event's parameters from a JSON object string into a Bundle first. The static field ga must be
 * assigned before any call, or each method throws NullPointerException.
 */
package com.zalsavik.h5.Firebase;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class GA {

    private static final String TAG = "H5 GA";
    private static final String PACKAGE = "H5.Firebase.GA";

    public static FirebaseAnalytics ga;

    public static void logEvent(String name, String json){
        ga.logEvent(name, jsonToBundle(json));
    }

    public static void setUserId(String userID){
        ga.setUserId(userID);
    }

    public static void setUserProperty(String property, String value){
        ga.setUserProperty(property, value);
    }

    /**
     * Copies each top-level key whose value is a String, Integer, Long, Float, Double or Boolean;
     * nested objects, arrays and JSON null are left out. For {"level":3,"name":"a"} the bundle
     * gets int level 3 and string name "a". Input that fails to parse is logged and yields an
     * empty bundle.
     */
    private static Bundle jsonToBundle(String json){
        Bundle result = new Bundle();

        try {

            JSONObject object = new JSONObject(json);

            Iterator<String> i = object.keys();

            while(i.hasNext()){
                String key = i.next();
                Object value = object.get(key);
                if(value.getClass() == String.class){
                    result.putString(key, (String) value);
                } else if(value.getClass() == Integer.class){
                    result.putInt(key, (int) value);
                }else if(value.getClass() == Long.class){
                    result.putLong(key, (long) value);
                }else if(value.getClass() == Float.class){
                    result.putFloat(key, (float) value);
                }else if(value.getClass() == Double.class){
                    result.putDouble(key, (double) value);
                }else if(value.getClass() == Boolean.class){
                    result.putBoolean(key, (boolean) value);
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

        return result;
    }
}
