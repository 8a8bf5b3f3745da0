package com.zalsavik.h5.Firebase;

import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zalsavik.h5.Core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance ID service plus static helpers for the FCM token, topics and push state.
 */
public class FCMIDService extends FirebaseInstanceIdService {

    private static final String TAG = "FCMIDService";
    private static final String PACKAGE = "H5.Firebase.FCM";


    /**
     * Called if InstanceID token is updated. This may occur if the security of the previous token had been compromised. Note that this is called when the InstanceID token is initially generated so this is where you would retrieve the token.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // Only logs the token. Storing it happens in sendRegistrationToServer.
        Log.d(TAG, "Refreshed token: " + refreshedToken);
    }

    /**
     * Writes the token under fbclouddb/uid, where fbclouddb defaults to fcmTokens when null.
     * Without a token or a signed-in user it only logs and returns.
     */
    public static void sendRegistrationToServer(String fbclouddb) {
        FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();
        String token = instanceId.getToken();
        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseDatabase database = FirebaseDatabase.getInstance();

        if (token == null) {
            Log.e(TAG, "Token is null");
            return;
        }

        if (auth == null)
        {
            Log.e(TAG, "sendRegistrationToServer: auth is null.");
            return;
        }
        if (auth.getCurrentUser() == null)
        {
            Log.e(TAG, "sendRegistrationToServer: auth.getCurrentUser() is null");
            return;
        }
        if (auth.getCurrentUser().getUid() == null)
        {
            Log.e(TAG, "sendRegistrationToServer: auth.getCurrentUser().getUid() is null");
            return;
        }

        if (fbclouddb == null)
            fbclouddb = "fcmTokens";

        String uID = auth.getCurrentUser().getUid();
        Log.d(TAG, "token: " + token);
        Log.d(TAG, "uID: " + uID);
        // setValue replaces any earlier token, so each uid keeps one token.
        database.getReference(fbclouddb).child(uID).setValue(token);

    }

    /**
     * 파이어베이스 토큰값을 return하는 함수
     */
    public static String getToken() {
        // May be null while no token has been generated yet.
        return FirebaseInstanceId.getInstance().getToken();
    }

    public static void subscribeToTopic(String topic) {
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }

    public static void unsubscribeFromTopic(String strTopic) { FirebaseMessaging.getInstance().unsubscribeFromTopic(strTopic); }

    /**
     * set FCM State
     * - 푸시 허용 상태를 사용자 속성으로 기록하고 onSetStateFCM 콜백으로 상태값 보내주는 함수.
     */

    public static void SetStateFCM(boolean isOnline)
    {
        Log.d(TAG, "SetStateFCM: " + isOnline);
        // Stored as the string "true" or "false".
        GA.setUserProperty("allow_push_notifications", String.valueOf(isOnline));

        JSONObject obj = new JSONObject();
        try {
            obj.put("result", 1);
            obj.put("state", isOnline);
        } catch(JSONException e) {
            Log.e(TAG, "SetStateFCM: Json code error ");
        }
        Log.d(TAG, "SetStateFCM: " + obj.toString());
        // Sent without escaping. The JSON holds only a number and a boolean, so it never contains
        // a quote.
        Core.sendMsg(PACKAGE, "onSetStateFCM", "'" + obj.toString() + "'");
    }

}
