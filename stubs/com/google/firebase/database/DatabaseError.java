/* Stand-in for the Realtime Database's error (see FirebaseDatabase): a read the server refused. */
package com.google.firebase.database;

public class DatabaseError {
    private final int code;

    DatabaseError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
