/*
 * Stand-in for Google Sign-In's options (a service, not rebuilt): what the sign-in popup is asked
 * for: Google or Play Games, an id token and/or a server auth code for a client id, the email.
 */
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, null, null, false);
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions(true, null, null, false);

    final boolean games;
    final String idTokenClientId;
    final String serverClientId;
    final boolean email;

    private GoogleSignInOptions(boolean games, String idTokenClientId, String serverClientId, boolean email) {
        this.games = games;
        this.idTokenClientId = idTokenClientId;
        this.serverClientId = serverClientId;
        this.email = email;
    }

    public static final class Builder {
        private boolean games;
        private String idTokenClientId;
        private String serverClientId;
        private boolean email;

        public Builder(GoogleSignInOptions options) {
            games = options.games;
            idTokenClientId = options.idTokenClientId;
            serverClientId = options.serverClientId;
            email = options.email;
        }

        public Builder requestIdToken(String clientId) {
            idTokenClientId = clientId;
            return this;
        }

        public Builder requestServerAuthCode(String clientId) {
            serverClientId = clientId;
            return this;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(games, idTokenClientId, serverClientId, email);
        }
    }
}
