/*
 * Reports rewarded video ad events to script and keeps AdMobWrapper.isRewardVideoLoaded current.
 * The flag is true only from onRewardedVideoAdLoaded until any other callback here runs, so the ad
 * reads as not loaded once it opens, starts, pays out, closes, leaves the app or fails. The reward
 * itself is sent as a quoted JSON string.
 */
package com.zalsavik.h5.AdMob;

import android.util.Log;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.zalsavik.h5.Core;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardedVideoListener implements RewardedVideoAdListener {
    private static final String TAG = RewardedVideoListener.class.getSimpleName();

    @Override
    public void onRewardedVideoAdLoaded() {
        AdMobWrapper.getInstance().isRewardVideoLoaded = true;

        Log.d(TAG, "onRewardedVideoAdLoaded: ");
        Core.sendMsg(AdMobWrapper.PACKAGE,"onRewardedVideoAdLoaded");
    }

    @Override
    public void onRewardedVideoAdOpened() {
        AdMobWrapper.getInstance().isRewardVideoLoaded = false;

        Log.d(TAG, "onRewardedVideoAdOpened: ");
        Core.sendMsg(AdMobWrapper.PACKAGE,"onRewardedVideoAdOpened");
    }

    @Override
    public void onRewardedVideoStarted() {
        AdMobWrapper.getInstance().isRewardVideoLoaded = false;

        Log.d(TAG, "onRewardedVideoStarted: ");
        Core.sendMsg(AdMobWrapper.PACKAGE,"onRewardedVideoStarted");
    }

    @Override
    public void onRewardedVideoAdClosed() {
        AdMobWrapper.getInstance().isRewardVideoLoaded = false;

        Log.d(TAG, "onRewardedVideoAdClosed: ");
        Core.sendMsg(AdMobWrapper.PACKAGE,"onRewardedVideoAdClosed");
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        AdMobWrapper.getInstance().isRewardVideoLoaded = false;

        // Builds the reward payload; for example, type "coins" and amount 10 become
        // {"type":"coins","amount":10}.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", rewardItem.getType());
            jsonObject.put("amount", rewardItem.getAmount());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "onRewarded: " + Core.toEvalJson(jsonObject.toString()));
        // toEvalJson wraps the JSON in single quotes, so script receives a string rather than an
        // object, e.g. onRewarded('{"type":"coins","amount":10}').
        Core.sendMsg(AdMobWrapper.PACKAGE,"onRewarded", Core.toEvalJson(jsonObject.toString()));
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        AdMobWrapper.getInstance().isRewardVideoLoaded = false;

        Log.d(TAG, "onRewardedVideoAdLeftApplication: ");
        Core.sendMsg(AdMobWrapper.PACKAGE,"onRewardedVideoAdLeftApplication");
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        AdMobWrapper.getInstance().isRewardVideoLoaded = false;

        Log.d(TAG, "onRewardedVideoAdFailedToLoad: ");
        // The error code is passed as a bare number argument.
        Core.sendMsg(AdMobWrapper.PACKAGE,"onRewardedVideoAdFailedToLoad" , String.valueOf(errorCode));
    }

    @Override
    public void onRewardedVideoCompleted() {

    }
}
