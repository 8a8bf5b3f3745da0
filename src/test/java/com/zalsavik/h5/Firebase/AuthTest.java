/*
 * Drives Auth's sign-in, link and sign-out calls through Robolectric, answers the Google and Play
 * Games account popups that the activity starts for result, and checks the onAuthStateChanged and
 * onSignIn strings sent to JS. Each test starts signed out, with Auth set up again and earlier JS
 * and log output cleared. Sign-in with provider 1 or 2 uses request codes 9001 and 9002, and
 * linking uses 9101 and 9102.
 */
package com.zalsavik.h5.Firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.firebase.auth.FirebaseAuth;
import com.zalsavik.h5.BridgeTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

public class AuthTest extends BridgeTest {
    /**
     * One shared FirebaseAuth instance, used both to reset state and to read the current user's
     * uid, name and email when expected strings are built.
     */
    private static final FirebaseAuth auth = FirebaseAuth.getInstance();

    @Before
    public void signedOut() {
        auth.signOut();
        Auth.init();
        // Collecting the JS output here throws away whatever init sent, so last() in a test sees
        // only messages that the test caused.
        js();
        ShadowLog.reset();
    }

    /** The popup started with code answers with the account (an email address), or cancelled if null. */
    private void answer(int code, String account) {
        ShadowActivity shadow = shadowOf(activity);
        // Takes the next pending start-for-result and fails unless its request code matches, which
        // ties each Auth call to its own code.
        ShadowActivity.IntentForResult popup = shadow.getNextStartedActivityForResult();
        assertEquals(code, popup.requestCode);
        // A null account gives RESULT_CANCELED with no data; otherwise the popup's own intent is
        // copied and the account is attached under the sign-in extra.
        shadow.callOnActivityResult(code, account == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                account == null ? null : new Intent(popup.intent).putExtra(GoogleSignInApi.EXTRA_ACCOUNT, account));
        // The JS messages are collected here so each caller can check the last one straight away.
        js();
    }

    private static String user(String providers) {
        // Builds the single-quoted JSON that Auth sends for a non-anonymous user; providers is the
        // comma-joined providerData entries, for example GOOGLE alone after a Google sign-in.
        return "'{\"uid\":\"" + auth.getCurrentUser().getUid() + "\",\"displayName\":\"" + auth.getCurrentUser().getDisplayName()
                + "\",\"email\":\"" + auth.getCurrentUser().getEmail() + "\",\"isAnonymous\":false,\"providerData\":[" + providers + "]}'";
    }

    private static final String GOOGLE = "{\"providerId\":\"google.com\"}";
    private static final String GAMES = "{\"providerId\":\"playgames.google.com\"}";

    @Test
    public void anonymousSignInKeepsUserUntilSignOut() {
        Auth.signInAnonymously();
        String uid = auth.getCurrentUser().getUid();
        assertEquals("H5.Firebase.Auth.onAuthStateChanged('{\"uid\":\"" + uid + "\",\"isAnonymous\":true,\"providerData\":[]}')", last());
        // A second anonymous sign-in keeps the same uid and sends nothing new, because the count
        // of sent messages does not change.
        int sent = js().size();
        Auth.signInAnonymously();
        assertEquals(uid, auth.getCurrentUser().getUid());
        assertEquals(sent, js().size());
        Auth.signOut();
        // Signing out sends onAuthStateChanged with no argument.
        assertEquals("H5.Firebase.Auth.onAuthStateChanged()", last());
    }

    @Test
    public void popupsSignInGoogleAndPlayGamesOrReportCancel() {
        Auth.signInWithPopup(1);
        answer(9001, "g1@example.com");
        // On success onSignIn gets the user JSON and an empty error string.
        assertEquals("H5.Firebase.Auth.onSignIn(" + user(GOOGLE) + ",'')", last());
        Auth.signInWithPopup(1);
        answer(9001, "o'neil@example.com");
        // An apostrophe in the account comes out backslash-escaped in both displayName and email,
        // so the single-quoted JS argument stays closed; the display name is the part before the
        // @.
        assertTrue(last(), last().contains("\"displayName\":\"o\\'neil\",\"email\":\"o\\'neil@example.com\""));
        Auth.signInWithPopup(2);
        answer(9002, "p1@example.com");
        assertEquals("H5.Firebase.Auth.onSignIn(" + user(GAMES) + ",'')", last());
        Auth.signInWithPopup(2);
        answer(9002, null);
        // Cancelling the Play Games popup sends an empty user and an error JSON that names the
        // Play Games sign-in result.
        assertEquals("H5.Firebase.Auth.onSignIn('','{\"error\":\"ResultSignin RC_SIGN_IN_PLAYGAME: error: Sign-in cancelled\"}')", last());
    }

    @Test
    public void linkAddsProvidersToTheSignedInUser() {
        Auth.signInAnonymously();
        String uid = auth.getCurrentUser().getUid();
        Auth.signInLinkWithPopup(1);
        answer(9101, "g2@example.com");
        Auth.signInLinkWithPopup(2);
        answer(9102, "p2@example.com");
        // Linking both providers keeps the anonymous user's uid and lists Google and then Play
        // Games.
        assertEquals(uid, auth.getCurrentUser().getUid());
        assertEquals("H5.Firebase.Auth.onSignIn(" + user(GOOGLE + "," + GAMES) + ",'')", last());
    }

    @Test
    public void failedGoogleLinkSignsInTheAccountsUser() {
        Auth.signInWithPopup(1);
        answer(9001, "g3@example.com");
        String owner = auth.getCurrentUser().getUid();
        Auth.signOut();
        Auth.signInAnonymously();
        Auth.signInLinkWithPopup(1);
        // The Google account already belongs to another user, so the link fails and Auth signs in
        // as that owner instead, with Google as the only provider.
        answer(9101, "g3@example.com");
        assertEquals(owner, auth.getCurrentUser().getUid());
        assertEquals("H5.Firebase.Auth.onSignIn(" + user(GOOGLE) + ",'')", last());
    }

    @Test
    public void failedPlayGamesLinkOpensTheSignInPopup() {
        Auth.signInWithPopup(2);
        answer(9002, "p3@example.com");
        String owner = auth.getCurrentUser().getUid();
        Auth.signOut();
        Auth.signInAnonymously();
        Auth.signInLinkWithPopup(2);
        answer(9102, "p3@example.com");
        // For Play Games the failed link first reports a state change and then starts a new
        // sign-in popup with code 9002, which must be answered before the owner is signed in.
        assertTrue(last().startsWith("H5.Firebase.Auth.onAuthStateChanged("));
        answer(9002, "p3@example.com");
        assertEquals(owner, auth.getCurrentUser().getUid());
        assertEquals("H5.Firebase.Auth.onSignIn(" + user(GAMES) + ",'')", last());
    }

    @Test
    public void otherProvidersAndRedirectsDoNothing() {
        Auth.signInWithPopup(3);
        Auth.signInLinkWithPopup(0);
        Auth.signInWithRedirect(1);
        Auth.signInLinkWithRedirect(2);
        // Provider 3, link provider 0 and both redirect forms start no activity and send nothing
        // to JS.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertNull(last());
    }
}
