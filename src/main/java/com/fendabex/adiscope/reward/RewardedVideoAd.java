/*
 * Loads one unit or all units and checks isLoaded; show returns a boolean, and results reach the
 * registered listener.
 */
package com.fendabex.adiscope.reward;

/**
 * Rewarded video as an app uses it: load a unit, show the loaded ad, hear the results through
 * the listener.
 */
public interface RewardedVideoAd {
    void loadAll();

    void load(String unitId);

    boolean isLoaded(String unitId);

    boolean show();

    void setRewardedVideoAdListener(RewardedVideoAdListener listener);
}
