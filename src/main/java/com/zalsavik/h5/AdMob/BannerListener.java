/*
 * Reports each banner ad event to script as an H5.AdMob.onBanner... call. Only onAdLoaded changes
 * state, setting the flag that isLoadedBannerAd returns, and no callback here clears it.
 */
package com.zalsavik.h5.AdMob;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.zalsavik.h5.Core;

public class BannerListener extends AdListener {
    private static final String TAG = BannerListener.class.getSimpleName();

    @Override
    public void onAdLoaded() {
        AdMobWrapper.getInstance().isBannerLoaded = true;

        Log.d(TAG, "onBannerAdLoaded");
        Core.sendMsg(AdMobWrapper.PACKAGE, "onBannerAdLoaded");
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        Log.d(TAG, "onBannerAdFailedToLoad :" + errorCode);
        // The error code is passed as a bare number, e.g. onBannerAdFailedToLoad(3).
        Core.sendMsg(AdMobWrapper.PACKAGE, "onBannerAdFailedToLoad", String.valueOf(errorCode));
    }

    @Override
    public void onAdOpened() {
        Log.d(TAG, "onBannerAdOpened");
        Core.sendMsg(AdMobWrapper.PACKAGE, "onBannerAdOpened");
    }

    @Override
    public void onAdLeftApplication() {
        Log.d(TAG, "onBannerAdLeftApplication");
        Core.sendMsg(AdMobWrapper.PACKAGE, "onBannerAdLeftApplication");
    }

    @Override
    public void onAdClosed() {
        Log.d(TAG, "onBannerAdClosed");
        Core.sendMsg(AdMobWrapper.PACKAGE, "onBannerAdClosed");
    }
}
