/*
 * Declares an adapter's lifecycle: initialize with a listener, then loadAd, isLoaded and showVideo
 * per unit, with results reported through MediationRewardedVideoAdListener.
 */
package com.fendabex.adiscope.mediation.reward;

import android.app.Activity;
import android.os.Bundle;

/**
 * One ad network behind the rewarded-video mediation. Its class is named by
 * AdapterClassResolver from the network's name and built with its no-argument constructor; the
 * bundles hold the server's parameters for the network.
 */
public interface MediationRewardedVideoAdAdapter {
    /**
     * The listener given here is where the adapter reports initialization, loading and show
     * results.
     */
    void initialize(Activity activity, String userId, String appId,
                    MediationRewardedVideoAdListener listener, Bundle serverParameters);

    boolean isInitialized();

    /** The network's name, as the server names it. */
    String getName();

    /** The runtime permissions the network needs before it shows. */
    String[] getRequiredPermissions();

    void setUserId(String userId);

    void loadAd(Bundle serverParameters);

    /**
     * Takes the unit id and server parameters, so one adapter can answer for several units.
     */
    boolean isLoaded(String unitId, Bundle serverParameters);

    void showVideo(String unitId, Bundle serverParameters);
}
