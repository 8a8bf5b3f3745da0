/*
 * Stand-in for Firebase Instance ID (a server). The token is made once per install and kept in
 * this app's preferences "firebase_instance_id"; when it is made, the app's service declared for
 * INSTANCE_ID_EVENT is started (see FirebaseInstanceIdService).
 */
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.util.UUID;

public class FirebaseInstanceId {
    public static final String INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public synchronized String getToken() {
        Context context = ActivityThread.currentApplication();
        SharedPreferences prefs = context.getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        // The token is made and returned at once here, unlike Firebase Instance ID, whose getToken
        // gives null until the server has issued one.
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "") + ":APA91b" + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).apply();
            Log.i("StandIn", "FirebaseInstanceId token made: " + token);
            Intent event = new Intent(INSTANCE_ID_EVENT).setPackage(context.getPackageName());
            ResolveInfo service = context.getPackageManager().resolveService(event, 0);
            if (service != null) {
                context.startService(event.setClassName(service.serviceInfo.packageName, service.serviceInfo.name));
            }
        }
        return token;
    }
}
