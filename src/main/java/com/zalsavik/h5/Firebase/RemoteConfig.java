/*
 * Wraps the shared FirebaseRemoteConfig for the script side. Defaults come in as a JSON string,
 * and fetch results go back through Core.sendMsg as an "onFetch" message. Reads return a small
 * JSON string. Fetched values reach the getters only after activateFetched() has been called.
 */
package com.zalsavik.h5.Firebase;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.google.gson.Gson;
import com.zalsavik.h5.Core;

import java.util.HashMap;
import java.util.Map;

public class RemoteConfig {

    private static final String TAG = "H5 RemoteConfig";
    private static final String PACKAGE = "H5.Firebase.RemoteConfig";

    private static FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

    public static void setDevelop(boolean bDebug){
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(bDebug).build();
        remoteConfig.setConfigSettings(configSettings);
    }

    public static void setDefault(String json){
        Gson gson = new Gson();
        // Gson reads a plain JSON object into a map whose numbers are Doubles, so a default of
        // {"coins":5} is stored as 5.0.
        remoteConfig.setDefaults(gson.fromJson(json, Map.class));
    }

    /**
     * i is the cache expiration in seconds. The completion message carries "true" or "false" as a
     * string, not a boolean.
     */
    public static void fetch(int i){
        remoteConfig.fetch(i).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                Core.sendMsg(PACKAGE,"onFetch", String.valueOf(task.isSuccessful()));
            }
        });
    }

    public static boolean activateFetched(){
        return remoteConfig.activateFetched();
    }

    public static String getString(String key){
        return getValue(key, "String");
    }

    public static String getDouble(String key){
        return getValue(key, "Double");
    }

    public static String getLong(String key){
        return getValue(key, "Long");
    }

    public static String getBoolean(String key){
        return getValue(key, "Boolean");
    }

    /**
     * Builds a JSON string with the converted value and where it came from, e.g.
     * {"value":"abc","source":2}, where source is the library's int for a static, default or
     * remote value. A type outside the four cases yields only the "source" key.
     */
    public static String getValue(String key, String type){
        FirebaseRemoteConfigValue value = remoteConfig.getValue(key);
        Map<String, Object> map = new HashMap<>();
        switch (type){
            case "String" : {
                map.put("value", value.asString());
                break;
            } case "Double" : {
                map.put("value", value.asDouble());
                break;
            } case "Long" : {
                map.put("value", value.asLong());
                break;
            } case "Boolean" : {
                map.put("value", value.asBoolean());
                break;
            }
        }
        map.put("source", value.getSource());
        Gson gson = new Gson();
        return gson.toJson(map);
    }
}
