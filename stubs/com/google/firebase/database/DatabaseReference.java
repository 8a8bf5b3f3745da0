/* Stand-in for the Realtime Database's reference (see FirebaseDatabase): a path in the tree. */
package com.google.firebase.database;

import android.util.Log;

import java.util.Map;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return database.getReference(path + "/" + pathString);
    }

    public void setValue(Object value) {
        database.set(path, value);
    }

    /** Each key (a relative path) is set at once, the other children left as they are. */
    public void updateChildren(Map<String, Object> update) {
        database.update(path, update);
    }

    public void removeValue() {
        database.set(path, null);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(path, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.addListener(path, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(path, listener);
    }

    public void keepSynced(boolean keepSynced) {
        // This only logs, unlike the Realtime Database, which keeps this path's data current in
        // the local cache even while no listener is attached.
        Log.i("StandIn", "FirebaseDatabase keepSynced /" + path + " " + keepSynced);
    }

    public OnDisconnect onDisconnect() {
        return new OnDisconnect(database, path);
    }
}
