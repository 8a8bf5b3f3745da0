/*
 * Stand-in for the Firebase Realtime Database (a server), in memory. The data is a tree of
 * immutable nodes: a node with children is a sorted Map, a leaf a String, Long, Double or Boolean;
 * lists are stored as children "0", "1", ... (read back as lists, see DataSnapshot);
 * ServerValue.TIMESTAMP is written as the server's time in ms. ".info/connected" is true while
 * connected. Value listeners hear the value when added and again, on the main thread, whenever a
 * write changes it. goOffline stands in for the connection ending: the writes queued with
 * onDisconnect are applied then.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();

    private Object root;
    private final List<Registration> registrations = new ArrayList<>();
    private final List<Object[]> onDisconnect = new ArrayList<>();

    private static final class Registration {
        final String path;
        final ValueEventListener listener;
        Object last;

        Registration(String path, ValueEventListener listener, Object last) {
            this.path = path;
            this.listener = listener;
            this.last = last;
        }
    }

    private FirebaseDatabase() {
        root = write(null, path(".info/connected"), 0, true);
    }

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    /** The cache on disk that persistence keeps: this stand-in keeps all in memory anyway. */
    public void setPersistenceEnabled(boolean enabled) {
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, String.join("/", path(path)));
    }

    /** The connection ends: the server applies the onDisconnect writes. */
    public synchronized void goOffline() {
        Log.i("StandIn", "FirebaseDatabase connection ended");
        for (Object[] write : onDisconnect) {
            set((String) write[0], write[1]);
        }
        onDisconnect.clear();
        set(".info/connected", false);
    }

    public synchronized void goOnline() {
        set(".info/connected", true);
    }

    synchronized void queueOnDisconnect(String path, Object value) {
        onDisconnect.add(new Object[] {path, value});
    }

    synchronized void set(String path, Object value) {
        update(path, Collections.singletonMap("", value));
    }

    /** Sets each relative path under path at once; listeners hear the result once. */
    synchronized void update(String path, Map<String, Object> values) {
        // Keys where one path lies under another are applied one after the other here, unlike the
        // Realtime Database, which rejects such an update with an exception.
        for (Map.Entry<String, Object> e : values.entrySet()) {
            String at = String.join("/", path(path + "/" + e.getKey()));
            root = write(root, path(at), 0, convert(e.getValue()));
            Log.i("StandIn", "FirebaseDatabase /" + at + " = " + get(at));
        }
        for (Registration r : registrations) {
            Object value = get(r.path);
            if (!Objects.equals(value, r.last)) {
                r.last = value;
                post(r.listener, value);
            }
        }
    }

    synchronized Object get(String path) {
        Object node = root;
        for (String key : path(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    synchronized void addListener(String path, ValueEventListener listener, boolean once) {
        Object value = get(path);
        if (!once) {
            registrations.add(new Registration(path, listener, value));
        }
        post(listener, value);
    }

    synchronized void removeListener(String path, ValueEventListener listener) {
        for (Iterator<Registration> i = registrations.iterator(); i.hasNext(); ) {
            Registration r = i.next();
            if (r.path.equals(path) && r.listener == listener) {
                i.remove();
            }
        }
    }

    private static void post(final ValueEventListener listener, final Object value) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(new DataSnapshot(value)));
    }

    private static String[] path(String path) {
        List<String> keys = new ArrayList<>();
        // Keys are not checked here, unlike the Realtime Database, which throws on a key
        // containing '.', '#', '$', '[' or ']'.
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                keys.add(key);
            }
        }
        return keys.toArray(new String[0]);
    }

    /** The node with value written at keys[i..]; null (no node) where nothing is left. */
    private static Object write(Object node, String[] keys, int i, Object value) {
        if (i == keys.length) {
            return value;
        }
        TreeMap<String, Object> copy = node instanceof Map ? new TreeMap<>((Map<String, Object>) node) : new TreeMap<>();
        Object child = write(copy.get(keys[i]), keys, i + 1, value);
        if (child == null) {
            copy.remove(keys[i]);
        } else {
            copy.put(keys[i], child);
        }
        return copy.isEmpty() ? null : copy;
    }

    /** A value as the database keeps it. */
    private static Object convert(Object value) {
        if (ServerValue.TIMESTAMP.equals(value)) {
            return System.currentTimeMillis();
        }
        TreeMap<String, Object> node = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                node.put(String.valueOf(e.getKey()), e.getValue());
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                node.put(String.valueOf(i), list.get(i));
            }
        } else if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        } else if (value instanceof Number) {
            return ((Number) value).doubleValue();
        } else if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        } else {
            // Any other class is refused here, unlike the Realtime Database, which maps a plain
            // object's public fields and getters to children.
            throw new IllegalArgumentException("Firebase Database cannot store a " + value.getClass().getName());
        }
        for (Iterator<Map.Entry<String, Object>> i = node.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry<String, Object> e = i.next();
            e.setValue(convert(e.getValue()));
            if (e.getValue() == null) {
                i.remove();
            }
        }
        return node.isEmpty() ? null : node;
    }
}
