/*
 * Stand-in for the Google Mobile Ads SDK's reward (AdMob, an ad service: not rebuilt): what a
 * rewarded video gives, a type and an amount.
 */
package com.google.android.gms.ads.reward;

public interface RewardItem {
    String getType();

    int getAmount();
}
