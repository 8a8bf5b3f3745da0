/*
 * Replacement for Firebase Remote Config (a server, not to be had here). The server's values are
 * the JSON object in the file that the system property "firebase.remoteconfig" names; without it a
 * fetch succeeds and brings nothing. A fetch keeps its values apart until activateFetched(); one
 * within the cache expiration of the last reads nothing anew, unless developer mode is on.
 */
package com.google.firebase.remoteconfig;

import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FirebaseRemoteConfig {
    static final int VALUE_SOURCE_STATIC = 0;
    static final int VALUE_SOURCE_DEFAULT = 1;
    static final int VALUE_SOURCE_REMOTE = 2;

    private static FirebaseRemoteConfig instance;
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private Map<String, String> defaults = new HashMap<>();
    private Map<String, String> active = new HashMap<>();
    private Map<String, String> fetched;
    private long lastFetch = -1;

    /**
     * Never throws, unlike Firebase, whose getInstance needs an initialized FirebaseApp.
     */
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        Log.i("StandIn", "remote config: developer mode " + settings.developerMode);
    }

    public synchronized void setDefaults(Map<String, Object> values) {
        defaults = new HashMap<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
    }

    /** Reads the server's values, unless the last fetch is younger than cacheExpiration seconds. */
    public synchronized Task<Void> fetch(long cacheExpiration) {
        // The task is finished before fetch returns, whereas Firebase's fetch completes later, off
        // the calling thread.
        Task<Void> task = new Task<>();
        long now = SystemClock.elapsedRealtime();
        if (!settings.developerMode && lastFetch >= 0 && now - lastFetch < cacheExpiration * 1000) {
            task.setResult(null);
            return task;
        }
        String file = System.getProperty("firebase.remoteconfig");
        try {
            if (file != null) {
                JSONObject json = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
                fetched = new HashMap<>();
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    fetched.put(key, String.valueOf(json.get(key)));
                }
                Log.i("StandIn", "remote config: fetched " + fetched.size() + " values from " + file);
            }
            lastFetch = now;
            task.setResult(null);
        } catch (Exception e) {
            task.setException(e);
        }
        return task;
    }

    /** True only when fetched values were made active. */
    public synchronized boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active = fetched;
        fetched = null;
        return true;
    }

    public synchronized FirebaseRemoteConfigValue getValue(String key) {
        if (active.containsKey(key)) {
            return new FirebaseRemoteConfigValue(active.get(key), VALUE_SOURCE_REMOTE);
        }
        if (defaults.containsKey(key)) {
            return new FirebaseRemoteConfigValue(defaults.get(key), VALUE_SOURCE_DEFAULT);
        }
        return new FirebaseRemoteConfigValue("", VALUE_SOURCE_STATIC);
    }
}
