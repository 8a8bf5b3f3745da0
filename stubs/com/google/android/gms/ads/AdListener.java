/*
 * Stand-in for the Google Mobile Ads SDK's banner and interstitial listener (AdMob, an ad service:
 * not rebuilt). Each callback does nothing until overridden.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
