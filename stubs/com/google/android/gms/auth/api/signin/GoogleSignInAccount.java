/*
 * Stand-in for Google Sign-In's account (a service, not rebuilt). Its id is fixed by the email
 * address; the id token and server auth code it was asked for name the account (base64 of
 * {"aud","sub","email","name"}), so that the Firebase Auth stand-in signs in that same account.
 */
package com.google.android.gms.auth.api.signin;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class GoogleSignInAccount {
    private final String id;
    private final String idToken;
    private final String serverAuthCode;

    GoogleSignInAccount(String email, boolean withEmail, String idTokenClientId, String serverClientId) {
        // The id is hashed from the email here, while Google assigns account ids that do not come
        // from the email.
        id = Long.toString(UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits() & Long.MAX_VALUE);
        JSONObject claims = new JSONObject();
        try {
            claims.put("sub", id).put("name", email.replaceAll("@.*", ""));
            if (withEmail) {
                claims.put("email", email);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        idToken = token(idTokenClientId, claims);
        serverAuthCode = token(serverClientId, claims);
    }

    private static String token(String audience, JSONObject claims) {
        if (audience == null) {
            return null;
        }
        try {
            String json = new JSONObject(claims.toString()).put("aud", audience).toString();
            // The token is bare, unsigned base64 JSON, unlike Google's id tokens, which are signed
            // JWTs.
            return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }
}
