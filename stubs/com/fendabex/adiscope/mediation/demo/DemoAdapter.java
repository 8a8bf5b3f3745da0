/*
 * Stand-in for an ad network behind the Adiscope rewarded-video mediation (an ad service: not
 * rebuilt), under the network name "demo", which AdapterClassResolver resolves to this class. It
 * initializes, loads one ad at a time, and shows it: opened, rewarded, closed. It needs the
 * permissions that its server parameter "permissions" lists (comma-separated). What it is given
 * is logged under the tag "StandIn"; its answers come on the main thread.
 */
package com.fendabex.adiscope.mediation.demo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.mediation.reward.MediationRewardedVideoAdAdapter;
import com.fendabex.adiscope.mediation.reward.MediationRewardedVideoAdListener;
import com.fendabex.adiscope.reward.RewardItem;

import java.util.Arrays;

public class DemoAdapter implements MediationRewardedVideoAdAdapter {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediationRewardedVideoAdListener listener;
    private String userId;
    private String[] permissions = new String[0];
    private boolean initialized;
    private boolean loaded;

    @Override
    public void initialize(Activity activity, String userId, String appId,
                           MediationRewardedVideoAdListener listener, Bundle serverParameters) {
        this.listener = listener;
        this.userId = userId;
        String names = serverParameters.getString("permissions");
        permissions = TextUtils.isEmpty(names) ? new String[0] : names.split(",");
        initialized = true;
        Log.i("StandIn", "demo network: initialized for app " + appId + ", user " + userId
                + ", permissions " + Arrays.toString(permissions));
        listener.onInitializationSucceeded(this);
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public String getName() {
        return "demo";
    }

    @Override
    public String[] getRequiredPermissions() {
        return permissions;
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
        Log.i("StandIn", "demo network: user " + userId);
    }

    @Override
    public void loadAd(Bundle serverParameters) {
        Log.i("StandIn", "demo network: load " + serverParameters);
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                listener.onAdLoaded(DemoAdapter.this);
            }
        });
    }

    @Override
    public boolean isLoaded(String unitId, Bundle serverParameters) {
        return loaded;
    }

    @Override
    public void showVideo(final String unitId, Bundle serverParameters) {
        final boolean hadAd = loaded;
        loaded = false;
        Log.i("StandIn", "demo network: show " + unitId + " to user " + userId + (hadAd ? "" : ": no ad loaded"));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!hadAd) {
                    listener.onAdFailedToShow(unitId, DemoAdapter.this, AdiscopeError.NO_FILL);
                    return;
                }
                listener.onAdOpened(unitId, DemoAdapter.this);
                // The network's own reward: one view of the unit.
                listener.onRewarded(unitId, DemoAdapter.this, new RewardItem() {
                    @Override
                    public String getType() {
                        return unitId;
                    }

                    @Override
                    public long getAmount() {
                        return 1;
                    }

                    @Override
                    public String toString() {
                        return unitId + " x1";
                    }
                });
                listener.onAdClosed(unitId, DemoAdapter.this);
            }
        });
    }
}
