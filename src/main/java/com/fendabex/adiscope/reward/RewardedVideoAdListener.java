/*
 * Callbacks for one RewardedVideoAd: load results carry no unit id, while open, close, reward and
 * show failure name the unit, and every failure carries an AdiscopeError.
 */
package com.fendabex.adiscope.reward;

import com.fendabex.adiscope.AdiscopeError;

/**
 * The app's listener of a RewardedVideoAd. Every call comes on the main thread.
 */
public interface RewardedVideoAdListener {
    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdFailedToLoad(AdiscopeError error);

    void onRewardedVideoAdOpened(String unitId);

    void onRewardedVideoAdClosed(String unitId);

    void onRewarded(String unitId, RewardItem rewardItem);

    void onRewardedVideoAdFailedToShow(String unitId, AdiscopeError error);
}
