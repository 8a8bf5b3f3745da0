/*
 * Stand-in for Firebase Auth (a server), in memory. It keeps the users and the accounts of other
 * providers that belong to them; a credential signs in the account its token names (the same
 * account gives the same user), and linking adds an account to a user unless another user has it.
 * Each state listener hears the current user when added and on every change, on the main thread.
 */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    private final List<AuthStateListener> listeners = new ArrayList<>();
    /** Users by provider and account ("google.com:<sub>"). */
    private final Map<String, FirebaseUser> accounts = new HashMap<>();
    /**
     * The user is held only in memory here, so a restart signs them out, while the library keeps
     * the signed-in user across restarts.
     */
    private FirebaseUser currentUser;

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public synchronized void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        notify(listener);
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized Task<AuthResult> signInAnonymously() {
        // Every call makes a new anonymous user here, while the library returns the current user
        // when that user is already anonymous.
        return signIn(new FirebaseUser(true));
    }

    public synchronized void signOut() {
        setCurrentUser(null);
    }

    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        JSONObject account = account(credential);
        if (account == null) {
            return failed("The supplied auth credential is malformed.");
        }
        FirebaseUser user = accounts.get(credential.provider + ":" + account.optString("sub"));
        if (user == null) {
            user = new FirebaseUser(false);
            user.add(credential.provider, account);
            accounts.put(credential.provider + ":" + account.optString("sub"), user);
        }
        return signIn(user);
    }

    synchronized Task<AuthResult> link(FirebaseUser user, AuthCredential credential) {
        JSONObject account = account(credential);
        if (account == null) {
            return failed("The supplied auth credential is malformed.");
        }
        String key = credential.provider + ":" + account.optString("sub");
        FirebaseUser owner = accounts.get(key);
        if (owner != null && owner != user) {
            return failed("This credential is already associated with a different user account.");
        }
        accounts.put(key, user);
        user.add(credential.provider, account);
        Log.i("StandIn", "FirebaseAuth linked " + credential.provider + " to " + user.getUid());
        return succeeded(user);
    }

    private Task<AuthResult> signIn(FirebaseUser user) {
        setCurrentUser(user);
        return succeeded(user);
    }

    private void setCurrentUser(FirebaseUser user) {
        if (user == currentUser) {
            return;
        }
        currentUser = user;
        Log.i("StandIn", "FirebaseAuth current user " + (user == null ? "none" : user.getUid() + " " + user.getProviders()));
        for (AuthStateListener listener : listeners) {
            notify(listener);
        }
    }

    private void notify(final AuthStateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAuthStateChanged(this));
    }

    /** The account a credential's token names (as Google's tokens do), or null if it names none. */
    private static JSONObject account(AuthCredential credential) {
        try {
            // The token is only decoded, never verified, while the real service checks it with the
            // provider that issued it.
            JSONObject account = new JSONObject(new String(Base64.decode(credential.token, Base64.URL_SAFE), StandardCharsets.UTF_8));
            return account.has("sub") ? account : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static Task<AuthResult> succeeded(final FirebaseUser user) {
        Task<AuthResult> task = new Task<>();
        task.setResult(() -> user);
        return task;
    }

    private static Task<AuthResult> failed(String message) {
        Log.i("StandIn", "FirebaseAuth failed: " + message);
        Task<AuthResult> task = new Task<>();
        task.setException(new Exception(message));
        return task;
    }
}
