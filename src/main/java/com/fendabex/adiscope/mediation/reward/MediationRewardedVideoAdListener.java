/*
 * Declares callbacks in two groups: initialization and loading report per adapter, while opening,
 * closing, rewards and show failures also carry the unit id. Every call passes the adapter itself,
 * so one listener can serve many networks.
 */
package com.fendabex.adiscope.mediation.reward;

import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.reward.RewardItem;

/**
 * What a mediation adapter reports back to the SDK.
 */
public interface MediationRewardedVideoAdListener {
    void onInitializationSucceeded(MediationRewardedVideoAdAdapter adapter);

    void onInitializationFailed(MediationRewardedVideoAdAdapter adapter, AdiscopeError errorCode);

    void onAdLoaded(MediationRewardedVideoAdAdapter adapter);

    void onAdFailedToLoad(MediationRewardedVideoAdAdapter adapter, AdiscopeError errorCode);

    void onAdOpened(String unitId, MediationRewardedVideoAdAdapter adapter);

    void onAdClosed(String unitId, MediationRewardedVideoAdAdapter adapter);

    void onRewarded(String unitId, MediationRewardedVideoAdAdapter adapter, RewardItem rewardItem);

    void onAdFailedToShow(String unitId, MediationRewardedVideoAdAdapter adapter, AdiscopeError errorCode);
}
