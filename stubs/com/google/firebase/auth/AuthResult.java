/* Stand-in for Firebase Auth's result (see FirebaseAuth): the user signed in or linked. */
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
