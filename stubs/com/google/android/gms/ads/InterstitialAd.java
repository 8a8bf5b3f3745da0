/*
 * Stand-in for the Google Mobile Ads SDK's interstitial (AdMob, an ad service: not rebuilt). A load
 * with an ad unit id succeeds, one without fails; show opens a loaded ad and then closes it, and
 * does nothing with none loaded. The listener hears each on the main thread.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

public class InterstitialAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        Log.i("StandIn", "InterstitialAd loadAd " + adUnitId);
        final boolean ok = !TextUtils.isEmpty(adUnitId);
        // The ad counts as loaded at once here, before onAdLoaded runs, while the SDK's ad is
        // loaded only after its request returns.
        loaded = ok;
        post(() -> {
            if (ok) {
                listener.onAdLoaded();
            } else {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            }
        });
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        Log.i("StandIn", "InterstitialAd show " + adUnitId);
        post(() -> listener.onAdOpened());
        post(() -> listener.onAdClosed());
    }

    private void post(Runnable callback) {
        main.post(() -> {
            if (listener != null) {
                callback.run();
            }
        });
    }
}
