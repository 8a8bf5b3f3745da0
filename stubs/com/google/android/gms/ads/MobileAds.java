/*
 * Stand-in for the Google Mobile Ads SDK's entry point (AdMob, an ad service: not rebuilt). It logs
 * what it is given under the tag "StandIn" and hands out rewarded video ads.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    public static void initialize(Context context, String appId) {
        Log.i("StandIn", "MobileAds initialize " + appId);
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // Each call makes a new ad here, while the SDK returns one shared instance.
        return new RewardedVideoAd();
    }

    public static void setAppVolume(float volume) {
        Log.i("StandIn", "MobileAds setAppVolume " + volume);
    }

    public static void setAppMuted(boolean muted) {
        Log.i("StandIn", "MobileAds setAppMuted " + muted);
    }
}
