/* Stand-in for the Realtime Database's OnDisconnect (see FirebaseDatabase): writes made when the connection ends. */
package com.google.firebase.database;

import android.util.Log;

public class OnDisconnect {
    private final FirebaseDatabase database;
    private final String path;

    OnDisconnect(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public void setValue(Object value) {
        Log.i("StandIn", "FirebaseDatabase on disconnect: /" + path + " = " + value);
        database.queueOnDisconnect(path, value);
    }
}
