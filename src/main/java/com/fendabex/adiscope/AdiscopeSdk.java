/*
 * Static entry point that forwards every call unchanged to the matching static method on Adiscope
 * and returns its results as given. The only added logic is in setUserId, which turns a false
 * result into an exception. Initialization and the instance getters take an Activity, while unit
 * status comes back through the supplied IUnitStatus listener instead of a return value.
 */
package com.fendabex.adiscope;

import android.app.Activity;

import com.fendabex.adiscope.core.Adiscope;
import com.fendabex.adiscope.cross.CrossPromotion;
import com.fendabex.adiscope.model.IUnitStatus;
import com.fendabex.adiscope.offerwall.OfferwallAd;
import com.fendabex.adiscope.reward.RewardedVideoAd;

public class AdiscopeSdk {
    public static void initialize(final Activity activity)
    {
        Adiscope.initialize(activity);
    }
    public static void initialize(Activity context, String mediaId, String mediaSecret) {
        Adiscope.initialize(context, mediaId, mediaSecret);
    }

    public static void initialize(Activity context, String mediaId, String mediaSecret, String callbackTag) {
        Adiscope.initialize(context, mediaId, mediaSecret, callbackTag);
    }

    public static OfferwallAd getOfferwallAdInstance(Activity context) {
        return Adiscope.getOfferwallAdInstance(context);
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Activity context) {
        return Adiscope.getRewardedVideoAdInstance(context);
    }

    public static OptionSetter getOptionSetterInstance(Activity context) {
        return Adiscope.getOptionSetterInstance(context);
    }

    /**
     * @param userId The user identifier string. Max available length is 32.
     * @throws IllegalArgumentException if the userId is rejected for its length
     */
    public static void setUserId(final String userId) {
        // Adiscope reports a refused id by returning false rather than throwing, so this wrapper
        // converts that result into an exception that callers cannot silently ignore.
        boolean success = Adiscope.setUserId(userId);
        if (!success) {
            throw new IllegalArgumentException("Max available length of userId is 32");
        }
    }

    public static void getUnitStatus(final String unitId, final IUnitStatus listener){
        // Nothing is returned here; the outcome reaches the caller only through the listener.
        Adiscope.getUnitStatus(unitId,listener);
    }

    public static CrossPromotion getCrossPromotionInstance() {
        return Adiscope.getCrossPromotionInstance();
    }
}
