/*
 * Stand-in for Google Sign-In (a service, not rebuilt). The sign-in popup is an activity intent
 * carrying the client's options; whoever answers it (the host) returns that intent with the chosen
 * account under EXTRA_ACCOUNT. A result without one is a cancelled sign-in.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    /** The chosen account's email address, in the popup's result. */
    public static final String EXTRA_ACCOUNT = "account";

    public Intent getSignInIntent(GoogleApiClient client) {
        GoogleSignInOptions options = (GoogleSignInOptions) client.getApiOptions(Auth.GOOGLE_SIGN_IN_API);
        return new Intent(ACTION_SIGN_IN).setPackage("com.google.android.gms")
                .putExtra("idTokenClientId", options.idTokenClientId)
                .putExtra("serverClientId", options.serverClientId)
                .putExtra("email", options.email);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String account = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT);
        if (account == null) {
            return new GoogleSignInResult(null, new Status("Sign-in cancelled"));
        }
        return new GoogleSignInResult(new GoogleSignInAccount(account, data.getBooleanExtra("email", false),
                data.getStringExtra("idTokenClientId"), data.getStringExtra("serverClientId")), new Status(null));
    }
}
