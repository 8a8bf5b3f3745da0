/*
 * Stand-in for the Google Mobile Ads SDK's rewarded video ad (AdMob, an ad service: not rebuilt).
 * A load with an ad unit id succeeds, one without fails; show plays a loaded video: it opens,
 * starts, completes, gives the ad unit's reward (10 "coins", as set in AdMob's console) and closes.
 * A show with none loaded does nothing. The listener hears each on the main thread; resume and
 * pause are logged under the tag "StandIn".
 */
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private static final String REWARD_TYPE = "coins";
    private static final int REWARD_AMOUNT = 10;

    private final Handler main = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private String adUnitId;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        Log.i("StandIn", "RewardedVideoAd loadAd " + adUnitId);
        this.adUnitId = adUnitId;
        final boolean ok = !TextUtils.isEmpty(adUnitId);
        // The ad counts as loaded at once here, before the load callback runs, while the SDK's ad
        // waits for its request to return.
        loaded = ok;
        post(() -> {
            if (ok) {
                listener.onRewardedVideoAdLoaded();
            } else {
                listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            }
        });
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        Log.i("StandIn", "RewardedVideoAd show " + adUnitId);
        post(() -> listener.onRewardedVideoAdOpened());
        post(() -> listener.onRewardedVideoStarted());
        post(() -> listener.onRewardedVideoCompleted());
        // The reward is fixed here for every ad unit, while the SDK takes the type and amount from
        // the ad unit's settings.
        post(() -> listener.onRewarded(new RewardItem() {
            @Override
            public String getType() {
                return REWARD_TYPE;
            }

            @Override
            public int getAmount() {
                return REWARD_AMOUNT;
            }
        }));
        post(() -> listener.onRewardedVideoAdClosed());
    }

    public void resume(Context context) {
        Log.i("StandIn", "RewardedVideoAd resume");
    }

    public void pause(Context context) {
        Log.i("StandIn", "RewardedVideoAd pause");
    }

    private void post(Runnable callback) {
        main.post(() -> {
            if (listener != null) {
                callback.run();
            }
        });
    }
}
