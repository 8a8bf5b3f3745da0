/*
 * Reports interstitial ad events to script and keeps AdMobWrapper.isInterstitialLoaded in step.
 * Only onAdLoaded sets it true, while failure, opening, leaving the app and closing all set it
 * false. isLoadedAd is therefore true only between a successful load and the ad being shown or
 * failing. After each show the flag stays false until a later loadAd succeeds.
 */
package com.zalsavik.h5.AdMob;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.zalsavik.h5.Core;

public class InterstitialListener extends AdListener {
    private static final String TAG = InterstitialListener.class.getSimpleName();

    @Override
    public void onAdLoaded() {
        AdMobWrapper.getInstance().isInterstitialLoaded = true;

        Log.d(TAG, "onAdLoaded");
        Core.sendMsg(AdMobWrapper.PACKAGE, "onAdLoaded");
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        AdMobWrapper.getInstance().isInterstitialLoaded = false;

        Log.d(TAG, "onAdFailedToLoad :" + errorCode);
        // The code arrives as a bare number, e.g. onAdFailedToLoad(3); this is the same event
        // loadAd sends with -1 before init.
        Core.sendMsg(AdMobWrapper.PACKAGE, "onAdFailedToLoad", String.valueOf(errorCode));
    }

    @Override
    public void onAdOpened() {
        AdMobWrapper.getInstance().isInterstitialLoaded = false;

        Log.d(TAG, "onAdOpened");
        Core.sendMsg(AdMobWrapper.PACKAGE, "onAdOpened");
    }

    @Override
    public void onAdLeftApplication() {
        AdMobWrapper.getInstance().isInterstitialLoaded = false;

        Log.d(TAG, "onAdLeftApplication");
        Core.sendMsg(AdMobWrapper.PACKAGE, "onAdLeftApplication");
    }

    @Override
    public void onAdClosed() {
        AdMobWrapper.getInstance().isInterstitialLoaded = false;

        Log.d(TAG, "onAdClosed");
        Core.sendMsg(AdMobWrapper.PACKAGE, "onAdClosed");
    }
}
