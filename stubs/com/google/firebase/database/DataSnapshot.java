/* Stand-in for the Realtime Database's snapshot (see FirebaseDatabase): a node's value at one time. */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /**
     * Null, a leaf's value, or the children's values: a List where every key is a number and more
     * than half of 0..the largest are there (the others null), else a Map.
     */
    public Object getValue() {
        return value(value);
    }

    private static Object value(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> children = new TreeMap<>();
        boolean numbered = true;
        int max = -1;
        for (Map.Entry<?, ?> child : ((Map<?, ?>) node).entrySet()) {
            String key = (String) child.getKey();
            children.put(key, value(child.getValue()));
            if (key.matches("0|[1-9][0-9]{0,8}")) {
                max = Math.max(max, Integer.parseInt(key));
            } else {
                numbered = false;
            }
        }
        if (!numbered || 2 * children.size() <= max + 1) {
            return children;
        }
        List<Object> list = new ArrayList<>();
        for (int i = 0; i <= max; i++) {
            list.add(children.get(String.valueOf(i)));
        }
        return list;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            // Children come in the TreeMap's string order here, so "10" comes before "2", unlike
            // the Realtime Database, which puts keys that parse as integers first, in numeric
            // order.
            for (Object child : ((Map<?, ?>) value).values()) {
                children.add(new DataSnapshot(child));
            }
        }
        return children;
    }
}
