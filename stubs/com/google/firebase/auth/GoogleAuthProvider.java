/* Stand-in for Firebase Auth's Google provider (see FirebaseAuth): a credential of a Google id token. */
package com.google.firebase.auth;

public class GoogleAuthProvider {
    public static AuthCredential getCredential(String idToken, String accessToken) {
        // The accessToken argument is ignored here, unlike Firebase Auth, which keeps it in the
        // credential along with the id token.
        return new AuthCredential("google.com", idToken);
    }
}
