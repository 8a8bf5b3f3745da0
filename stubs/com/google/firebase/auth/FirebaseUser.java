/* Stand-in for Firebase Auth's user (see FirebaseAuth): its uid, profile and linked providers. */
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FirebaseUser {
    private final String uid = UUID.randomUUID().toString().replace("-", "").substring(0, 28);
    private final List<String> providers = new ArrayList<>();
    private boolean anonymous;
    private String displayName;
    private String email;

    FirebaseUser(boolean anonymous) {
        this.anonymous = anonymous;
    }

    /** Takes on an account of a provider, and the profile it brings where the user has none. */
    void add(String provider, JSONObject account) {
        if (!providers.contains(provider)) {
            providers.add(provider);
        }
        anonymous = false;
        if (displayName == null) {
            displayName = account.optString("name", null);
        }
        if (email == null) {
            email = account.optString("email", null);
        }
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        // Always null in this stub, unlike Firebase Auth, which gives the photo URL in the user's
        // profile or the one a linked provider brings.
        return null;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public List<String> getProviders() {
        return new ArrayList<>(providers);
    }

    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        return FirebaseAuth.getInstance().link(this, credential);
    }
}
