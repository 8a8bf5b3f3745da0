/*
 * Replacement for Firebase Storage (a server, not to be had here): the bucket is kept in memory,
 * one file's bytes under each path, for the life of the process.
 */
package com.google.firebase.storage;

import java.util.HashMap;
import java.util.Map;

public class FirebaseStorage {
    private static FirebaseStorage instance;
    final Map<String, byte[]> files = new HashMap<>();

    /**
     * Never throws, unlike Firebase, which needs an initialized FirebaseApp.
     */
    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    public StorageReference getReference(String path) {
        return new StorageReference(this, path);
    }
}
