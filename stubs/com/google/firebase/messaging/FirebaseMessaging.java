/* Stand-in for Firebase Cloud Messaging (a server): keeps the set of topics subscribed to. */
package com.google.firebase.messaging;

import android.util.Log;

import java.util.Set;
import java.util.TreeSet;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    /** The topics subscribed to. */
    public final Set<String> topics = new TreeSet<>();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public synchronized void subscribeToTopic(String topic) {
        // Any topic name is accepted here, unlike Firebase Cloud Messaging, which throws on a name
        // with characters outside its allowed set.
        topics.add(topic);
        Log.i("StandIn", "FirebaseMessaging topics " + topics);
    }

    public synchronized void unsubscribeFromTopic(String topic) {
        topics.remove(topic);
        Log.i("StandIn", "FirebaseMessaging topics " + topics);
    }
}
