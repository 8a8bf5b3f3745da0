/*
 * Static entry points that forward each call to the single SdkManager instance, so the app never
 * holds the manager itself. The three initialize overloads differ in where the media id and secret
 * come from: the manifest, the arguments, or the arguments plus a callback tag. Ad objects, unit
 * status and cross promotion are all reached through the same manager.
 */
package com.fendabex.adiscope.core;

import android.app.Activity;

import com.fendabex.adiscope.OptionSetter;
import com.fendabex.adiscope.cross.CrossPromotion;
import com.fendabex.adiscope.model.IUnitStatus;
import com.fendabex.adiscope.offerwall.OfferwallAd;
import com.fendabex.adiscope.reward.RewardedVideoAd;

/**
 * The SDK's entry points, each onto SdkManager.
 */
public class Adiscope {
    public static void initialize(Activity activity) {
        SdkManager.getInstance().initializeFromManifest(activity);
    }

    public static void initialize(Activity activity, String mediaId, String mediaSecret) {
        SdkManager.getInstance().initialize(activity, mediaId, mediaSecret);
    }

    public static void initialize(Activity activity, String mediaId, String mediaSecret, String callbackTag) {
        SdkManager.getInstance().initializeWithCallback(activity, mediaId, mediaSecret, callbackTag);
    }

    public static OfferwallAd getOfferwallAdInstance(Activity activity) {
        return SdkManager.getInstance().getOfferwallAd(activity);
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Activity activity) {
        return SdkManager.getInstance().getRewardedVideoAd(activity);
    }

    /**
     * Builds a fresh OptionSetter on every call without going through SdkManager; the activity
     * argument is not read.
     */
    public static OptionSetter getOptionSetterInstance(Activity activity) {
        return new OptionSetter();
    }

    public static boolean setUserId(String userId) {
        return SdkManager.getInstance().setUserId(userId);
    }

    /**
     * The result arrives through the listener rather than as a return value.
     */
    public static void getUnitStatus(String unitId, IUnitStatus listener) {
        SdkManager.getInstance().getUnitStatus(unitId, listener);
    }

    public static CrossPromotion getCrossPromotionInstance() {
        return SdkManager.getInstance().getCrossPromotion();
    }
}
