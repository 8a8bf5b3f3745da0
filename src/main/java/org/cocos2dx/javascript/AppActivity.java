/*
 * Hosts the game and connects platform events to the bridge classes. It creates and registers a
 * connectivity receiver in onCreate and unregisters it in onDestroy, and it gives GA its analytics
 * instance. Every activity result is forwarded to both the sign-in handler and the invite handler.
 * The AdMob wrapper's pause and resume follow the activity's own.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalsavik.h5.AdMob.AdMobWrapper;
import com.zalsavik.h5.Firebase.Auth;
import com.zalsavik.h5.Firebase.DLinks;
import com.zalsavik.h5.Firebase.GA;
import com.zalsavik.h5.System.Network;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The app's start. It sets going what the bridges rely on and nothing else.
 */
public class AppActivity extends Cocos2dxActivity {
    /**
     * Kept as a field so onDestroy can unregister the same receiver instance that onCreate
     * registered.
     */
    private Network network;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With targetSdkVersion 25 a manifest receiver hears no connectivity change: register it here.
        network = new Network();
        registerReceiver(network, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // GA logs through this Analytics instance.
        GA.ga = FirebaseAnalytics.getInstance(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Google and Play Games sign-in popups answer here.
        Auth.ResultSignin(requestCode, resultCode, data);
        // The invite activity's result (DLinks.InviteSMSorEmail) goes back to the bridge.
        DLinks.ResultInviteSMSorEmail(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // AdMob: the rewarded video ad resumes with the app.
        AdMobWrapper.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        // AdMob: the rewarded video ad pauses with the app.
        AdMobWrapper.getInstance().onPause(this);
        // The wrapper pauses before the base class does, mirroring onResume, where it resumes
        // after.
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregistering here pairs with the registration in onCreate; a receiver left registered
        // when the activity is destroyed would be leaked.
        unregisterReceiver(network);
        super.onDestroy();
    }
}
