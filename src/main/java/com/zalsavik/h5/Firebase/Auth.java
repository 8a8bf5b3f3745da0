/*
 * Bridges Firebase Authentication to the script side through Core.sendMsg, covering anonymous
 * sign-in, Google and Google Play Games sign-in, and linking those providers to the current user.
 * init must run first: it registers an auth state listener that reports user changes, and it
 * builds the two Google API clients the popup methods need. A popup method starts a sign-in
 * activity with a request code, and the activity result must be handed to ResultSignin.
 * ResultSignin stores the returned account, then either signs in with it or links it to the
 * current user. Sign-in and link outcomes are reported as an onSignIn message built by
 * sendSigninResult.
 */
package com.zalsavik.h5.Firebase;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.PlayGamesAuthProvider;
import com.neowiz.games.gostop2018.R;
import com.zalsavik.h5.Core;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class Auth { 
    private static final String PACKAGE = "H5.Firebase.Auth";
    private static final String TAG = "H5 Auth";
    public Auth() {
    }

    public static void init() {
        // Each call to init adds another listener, while the client setup below runs only once.
        auth.addAuthStateListener(new FirebaseAuth.AuthStateListener() {
                @Override
                public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                    // Keeps the cached user in step with Firebase before the change is forwarded
                    // as an onAuthStateChanged message.
                    user = firebaseAuth.getCurrentUser(); 
                    Auth.onAuthStateChanged(user);      
                }
            });

        Log.d(TAG, "init: " );
        ThirdPartSigninInitialize();
    }

    public static void signInAnonymously() {
        // An existing Firebase user, anonymous or not, is kept, so this never replaces a signed-in
        // account.
        if (auth.getCurrentUser() != null)  return; 

        // The returned task is not observed; the new user reaches the script side only through the
        // auth state listener.
        auth.signInAnonymously();
        Log.d(TAG, "signInAnonymously: Called" );
    }

    public static void signOut() {
        auth.signOut();
    }

    /**
     * Called only from the state listener; the user is serialized once for the message and again
     * for the log.
     */
    private static void onAuthStateChanged(FirebaseUser l_user) {
        Core.sendMsg(PACKAGE, "onAuthStateChanged", new UserSerialization(l_user).toEvalJson());    
        Log.d(TAG, "onAuthStateChanged: " + new UserSerialization(l_user).toEvalJson());
    }



/***********************************************************************************************************/
/*** Google and Google Play Games sign-in through a popup activity.
/*** signInWithPopup / signInLinkWithPopup start the sign-in activity;
/*** signInWithRedirect / signInLinkWithRedirect do nothing.
/***********************************************************************************************************/
    private static final int RC_SIGN_IN = 9001;
    /**
     * ResultSignin routes on these request codes, and they must differ from the link codes 9101
     * and 9102.
     */
    private static final int RC_SIGN_IN_PLAYGAME = 9002;

    /**
     * Shared instance used by every method here; it is set when the class loads, so it is ready
     * before init runs.
     */
    private static FirebaseAuth auth = FirebaseAuth.getInstance();
    private static FirebaseUser user;

    /**
     * Built once in ThirdPartSigninInitialize and passed to getSignInIntent, so the popup methods
     * depend on init having run.
     */
    private static GoogleApiClient m_GoogleApiClient = null;
    private static GoogleApiClient m_GooglePlayGameApiClient = null;


    /**
     * Set only by a successful result in ResultSignin and kept after use; the sign-in and link
     * methods read it later.
     */
    private static GoogleSignInAccount m_GoogleAccount = null;
    private static GoogleSignInAccount m_GooglePlayGameAccount = null;

    /**
     * Provider number from the last popup call, 1 for Google and 2 for Play Games.
     */
    private static int m_nProviderNumber = 0;

    private static void ThirdPartSigninInitialize()
    {
        // The Google client doubles as the done flag, so repeated init calls build both clients
        // only once.
        if( m_GoogleApiClient != null) {
            return;
        }

        String strClientID;

        Context context = Cocos2dxActivity.getContext();
        // The Google client asks for an ID token for this web client ID, which
        // FirebaseAuthWithGoogle and LinkAccountWithGoogle turn into a Firebase credential.
        strClientID = context.getString(R.string.default_web_client_id);       
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.        

        GoogleSignInOptions gso = new GoogleSignInOptions
            .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(strClientID)
            .requestEmail()
            .build();
        m_GoogleApiClient = new GoogleApiClient.Builder(context)
            .addApi(com.google.android.gms.auth.api.Auth.GOOGLE_SIGN_IN_API, gso)
            .build();        


        strClientID = context.getString(R.string.default_web_client_id);
        // The Play Games client asks for a server auth code instead, because PlayGamesAuthProvider
        // builds its credential from that code.
        GoogleSignInOptions gsoPlayGame = new GoogleSignInOptions
        .Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
            .requestServerAuthCode(strClientID)
            .requestEmail()
            .build();
        m_GooglePlayGameApiClient = new GoogleApiClient.Builder(context)
            .addApi(com.google.android.gms.auth.api.Auth.GOOGLE_SIGN_IN_API, gsoPlayGame)
            .build();  
    }

    /**
     * Picks the flow by request code; codes not listed fall through the switch, so results of
     * unrelated activities have no effect.
     */
    public static void ResultSignin(int requestCode, int resultCode, Intent data)
    {
        GoogleSignInResult result;
        switch(requestCode){
            case RC_SIGN_IN:
            Log.d(TAG, "ResultSignin RC_SIGN_IN: step 1");
            // A failed or cancelled sign-in is reported as onSignIn with the status message, and
            // the stored account is left as it was.
            result = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            Log.d(TAG, "ResultSignin RC_SIGN_IN: step 1");
            if (result.isSuccess()) {
                Log.d(TAG, "ResultSignin RC_SIGN_IN: success");
                // Google Sign In was successful, authenticate with Firebase
                m_GoogleAccount = result.getSignInAccount();
                // Signs in with the account just stored, which replaces the current Firebase user.
                FirebaseAuthWithGoogle();
            } else {
                // Google Sign In failed, update UI appropriately
                String msg = "ResultSignin RC_SIGN_IN: error: " + result.getStatus().getStatusMessage();
                Log.d(TAG, msg);
                sendSigninResult(false, msg);
            }
            break;
            case RC_SIGN_IN_LINK:
            Log.d(TAG, "ResultSignin RC_SIGN_IN_LINK: step 1");
            result = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            Log.d(TAG, "ResultSignin RC_SIGN_IN_LINK: step 2");
            if (result.isSuccess()) {
                Log.d(TAG, "ResultSignin RC_SIGN_IN_LINK: success");
                // Google Sign In was successful, link with the Firebase account
                m_GoogleAccount = result.getSignInAccount();
                // Unlike the RC_SIGN_IN branch, this attaches the account to the current user; if
                // linking fails, LinkAccountWithGoogle falls back to a plain sign-in.
                LinkAccountWithGoogle();
            } else {
                // Google Sign In failed, update UI appropriately
                String msg = "ResultSignin RC_SIGN_IN_LINK: error: " + result.getStatus().getStatusMessage();
                Log.d(TAG, msg);
                sendSigninResult(false, msg);
            }
            break;
            case RC_SIGN_IN_PLAYGAME:
            Log.d(TAG, "ResultSignin RC_SIGN_IN_PLAYGAME: step 1");
            result = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            Log.d(TAG, "ResultSignin RC_SIGN_IN_PLAYGAME: step 1");
            if (result.isSuccess()) {
                Log.d(TAG, "ResultSignin RC_SIGN_IN_PLAYGAME: success");
                // Google Sign In was successful, authenticate with Firebase
                m_GooglePlayGameAccount = result.getSignInAccount();
                // Signs in using the server auth code carried by the stored Play Games account.
                FirebaseAuthWithGooglePlayGame();
            } else {
                // Google Sign In failed, update UI appropriately
                String msg = "ResultSignin RC_SIGN_IN_PLAYGAME: error: " + result.getStatus().getStatusMessage();
                Log.d(TAG, msg);
                sendSigninResult(false, msg);
            }
            break;
            case RC_SIGN_IN_LINK_PLAYGAME:
            Log.d(TAG, "ResultSignin RC_SIGN_IN_LINK_PLAYGAME: step 1");
            result = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            Log.d(TAG, "ResultSignin RC_SIGN_IN_LINK_PLAYGAME: step 2");
            if (result.isSuccess()) {
                Log.d(TAG, "ResultSignin RC_SIGN_IN_LINK_PLAYGAME: success");
                // Google Sign In was successful, link with the Firebase account
                m_GooglePlayGameAccount = result.getSignInAccount();
                // If linking fails, LinkAccountWithGooglePlayGame reopens the popup, so the final
                // result arrives here again under RC_SIGN_IN_PLAYGAME.
                LinkAccountWithGooglePlayGame();
            } else {
                // Google Sign In failed, update UI appropriately
                String msg = "ResultSignin RC_SIGN_IN_LINK_PLAYGAME: error: " + result.getStatus().getStatusMessage();
                Log.d(TAG, msg);
                sendSigninResult(false, msg);
            }
            break;
        }

    }

    /**
     * Only 1 (Google) and 2 (Play Games) start an activity; any other number records the provider
     * and nothing more, so no onSignIn follows.
     */
    public static void signInWithPopup(int nProviderNumber)
    {
        Intent signInIntent;
        m_nProviderNumber = nProviderNumber;
        switch(nProviderNumber){
            case 1:
            signInIntent = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInIntent(m_GoogleApiClient);
            ((Cocos2dxActivity)Cocos2dxActivity.getContext()).startActivityForResult(signInIntent, RC_SIGN_IN);
            break;
            case 2:
            // Example: signInWithPopup(2) starts the Play Games intent with code 9002, and its
            // result reaches the RC_SIGN_IN_PLAYGAME branch of ResultSignin.
            signInIntent = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInIntent(m_GooglePlayGameApiClient);
            ((Cocos2dxActivity)Cocos2dxActivity.getContext()).startActivityForResult(signInIntent, RC_SIGN_IN_PLAYGAME);
            break;
        }


    }

    /**
     * Callers get no onSignIn message from this method.
     */
    public static void signInWithRedirect(int nProviderNumber)
    {

    }

    /**
     * Takes the same provider numbers as signInWithPopup but uses the link codes 9101 and 9102, so
     * ResultSignin links instead of signing in.
     */
    public static void signInLinkWithPopup(int nProviderNumber)
    {    
        Intent signInIntent;
        m_nProviderNumber = nProviderNumber;
        switch(nProviderNumber){
            case 1:
            signInIntent = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInIntent(m_GoogleApiClient);
            ((Cocos2dxActivity)Cocos2dxActivity.getContext()).startActivityForResult(signInIntent, RC_SIGN_IN_LINK);
            break;
            case 2:
            signInIntent = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInIntent(m_GooglePlayGameApiClient);
            ((Cocos2dxActivity)Cocos2dxActivity.getContext()).startActivityForResult(signInIntent, RC_SIGN_IN_LINK_PLAYGAME);
            break;
        }
    }

    public static void signInLinkWithRedirect(int nProviderNumber)  {

    }


    /**
     * ResultSignin tells link results from sign-in results only by these values.
     */
    private static final int RC_SIGN_IN_LINK = 9101;
    private static final int RC_SIGN_IN_LINK_PLAYGAME = 9102;
    private static void FirebaseAuthWithGoogle()  {

        // A call with no stored Google account is reported as a failed sign-in.
        if( m_GoogleAccount == null) {
            Log.e(TAG, "FirebaseAuthWithGoogle: m_GoogleAccount is null");
            sendSigninResult(false, "FirebaseAuthWithGoogle: m_GoogleAccount is null");
            return;
        }

        Log.d(TAG, "FirebaseAuthWithGoogle: Step 1: " + m_GoogleAccount.getId() );

        // The credential is built from the ID token alone, with a null access token.
        AuthCredential credential = GoogleAuthProvider.getCredential(m_GoogleAccount.getIdToken(), null);
        Log.d(TAG, "FirebaseAuthWithGoogle: Step 2: " );
        
        // The listener is bound to the Cocos2dx activity, so Play Services drops the callback if
        // that activity stops before the task ends.
        auth.signInWithCredential(credential)
        .addOnCompleteListener((Cocos2dxActivity)Cocos2dxActivity.getContext(), new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    // Sign in success, update UI with the signed-in user's information
                    Log.d(TAG, "signInWithCredential: success");
                    // Success reports the now-current user; failure passes the exception, whose
                    // text becomes the error field.
                    sendSigninResult(true, auth.getCurrentUser() );
                } else {
                    // Sign in failed, report the error                    
                    Log.d(TAG, "signInWithCredential: failes: " + task.getException());                   
                    sendSigninResult(false, task.getException() );
                }
            }
        });
    }

    /**
     * Public, but it needs m_GooglePlayGameAccount from an earlier Play Games result in
     * ResultSignin; without one it reports a failure.
     */
    public static void FirebaseAuthWithGooglePlayGame() {
        if( m_GooglePlayGameAccount == null) {
            Log.e(TAG, "FirebaseAuthWithGooglePlayGame: m_GooglePlayGameAccount is null");
            sendSigninResult( false, "FirebaseAuthWithGooglePlayGame: m_GooglePlayGameAccount is null");
            return;
        }
        Log.d(TAG, "FirebaseAuthWithGooglePlayGame: Step 1: " + m_GooglePlayGameAccount.getId() );
        Log.d(TAG, "FirebaseAuthWithGooglePlayGame: Step 2: " );

        // Uses the server auth code requested by the Play Games client options in
        // ThirdPartSigninInitialize.
        AuthCredential credential = PlayGamesAuthProvider.getCredential(m_GooglePlayGameAccount.getServerAuthCode());
        Log.d(TAG, "FirebaseAuthWithGooglePlayGame: Step 5: " + credential );

        auth.signInWithCredential(credential)
        .addOnCompleteListener((Cocos2dxActivity)Cocos2dxActivity.getContext(), new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    // Sign in success, update UI with the signed-in user's information
                    Log.d(TAG, "signInWithCredential: success");
                    sendSigninResult(true, auth.getCurrentUser() );
                } else {
                    // Sign in failed, report the error                    
                    Log.d(TAG, "signInWithCredential: failes: " + task.getException());                   
                    sendSigninResult(false, task.getException() );
                }
            }
        });
    }

    /**
     * Requires a signed-in current user, for example an anonymous one, because getCurrentUser() is
     * used without a check; the account is linked to that user rather than replacing it.
     */
    public static void LinkAccountWithGoogle()
    {
        if( m_GoogleAccount == null) {
            Log.e(TAG, "LinkAccountWithGoogle: m_GoogleAccount is null");
            sendSigninResult( false, "LinkAccountWithGoogle: m_GoogleAccount is null");
            return;
        }

        AuthCredential credential = GoogleAuthProvider.getCredential(m_GoogleAccount.getIdToken(), null);
        if( credential == null ){
            Log.e(TAG, "LinkAccountWithGoogle: token is null");  
            sendSigninResult(false, "LinkAccountWithGoogle: token is null");
            return;  
        }
        auth.getCurrentUser().linkWithCredential(credential).
        addOnCompleteListener((Cocos2dxActivity)Cocos2dxActivity.getContext(), new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    // Sign in success, update UI with the signed-in user's information
                    Log.d(TAG, "linkWithCredential:success");
                    // Reports the user returned by the link task, the same Firebase user that now
                    // carries the Google provider.
                    sendSigninResult(true, task.getResult().getUser() );
                } else {
                    // Linking failed, sign in with the Google account instead
                    Log.w(TAG, "linkWithCredential:failure", task.getException());
                    
                    // The fallback reuses the stored Google account to sign in, which replaces the
                    // current user, and FirebaseAuthWithGoogle reports the outcome.
                    FirebaseAuthWithGoogle();
                }
            }
        });  
    }

    /**
     * Has the same precondition as LinkAccountWithGoogle: a current user must exist.
     */
    public static void LinkAccountWithGooglePlayGame() {
        if( m_GooglePlayGameAccount == null) {
            Log.e(TAG, "LinkAccountWithGooglePlayGame: m_GooglePlayGameAccount is null");
            sendSigninResult(false, "LinkAccountWithGooglePlayGame: m_GooglePlayGameAccount is null");
            return;
        }

        // The credential comes from the same server auth code as the plain Play Games sign-in.
        AuthCredential credential = PlayGamesAuthProvider.getCredential(m_GooglePlayGameAccount.getServerAuthCode());
        if( credential == null ){
            Log.e(TAG, "LinkAccountWithGoogle: token is null");
            sendSigninResult(false, "LinkAccountWithGoogle: token is null");
            return;  
        }

        auth.getCurrentUser().linkWithCredential(credential).
        addOnCompleteListener((Cocos2dxActivity)Cocos2dxActivity.getContext(), new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    // Sign in success, update UI with the signed-in user's information
                    Log.d(TAG, "linkWithCredential:success");
                    sendSigninResult(true, task.getResult().getUser() );
                } else {
                    // Linking failed, start the Play Games sign-in popup instead
                    Log.w(TAG, "linkWithCredential:failure", task.getException());

                    // Instead of signing in with the current server auth code, the Play Games
                    // fallback reopens the sign-in popup with RC_SIGN_IN_PLAYGAME. Its result
                    // comes back through ResultSignin as a plain sign-in.
                    signInWithPopup(2);
                }
            }
        });  
   }

   /**
    * Builds the two arguments of the onSignIn message. On success, user must be a FirebaseUser:
    * strData is its serialized form, left unquoted, and strError becomes ''. On failure, user is
    * an error string or exception whose toString becomes the error field. For example, "x" gives
    * strError '{"error":"x"}' and strData ''. A null failure value leaves strError empty and
    * unquoted.
    */
   private static void sendSigninResult(boolean bResult, Object user)   {
    String strData = "";
    String strError = "";

    if( bResult ) {
        FirebaseUser l_user = (FirebaseUser)user;
        UserSerialization userinfo = new UserSerialization(l_user);
        strData = userinfo.toEvalJson();
        Log.d(TAG, "sendSigninResult: " + strData);
        strError = "'" + strError + "'";  

    } else {
        if( user != null) {
            String strErrorCode = user.toString();
            JSONObject jsonError = new JSONObject();
            try {
                // The catch handles the checked JSONException; if it fired, jsonError would stay
                // empty and be sent as '{}'.
                jsonError.put("error", strErrorCode);
            } catch (JSONException e) {
                Log.e(TAG, "sendSigninResult error: Json code : " + strErrorCode );
            }                      
            strError = "'" + jsonError.toString() + "'";      
        }
        strData = "'" + strData + "'";  
    }
    // Success and failure share the onSignIn name and differ only in which argument holds content.
    Core.sendMsg(PACKAGE, "onSignIn", strData, strError);
}

}
