/*
 * Stand-in for the Google Mobile Ads SDK's banner view (AdMob, an ad service: not rebuilt). A load
 * with an ad unit id succeeds, one without it or with the size FLUID (not served to this view)
 * fails; the listener hears it on the main thread. Its
 * background, layout and visibility are logged under the tag "StandIn" for the start to show.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class AdView extends View {
    private String adUnitId;
    private AdSize adSize;
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        Log.i("StandIn", "AdView loadAd " + adUnitId);
        // The outcome here depends only on the unit id and the size, so the network and no-fill
        // failures the SDK can report never happen.
        final boolean ok = !TextUtils.isEmpty(adUnitId) && adSize != AdSize.FLUID;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (ok) {
                listener.onAdLoaded();
            } else {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            }
        });
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        Log.i("StandIn", "AdView background #" + Integer.toHexString(color));
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // This stub throws ClassCastException for params that are not MarginLayoutParams, while
        // View.setLayoutParams accepts any LayoutParams.
        ViewGroup.MarginLayoutParams frame = (ViewGroup.MarginLayoutParams) params;
        Log.i("StandIn", "AdView at " + frame.leftMargin + "," + frame.topMargin + " size " + frame.width + "x" + frame.height);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        Log.i("StandIn", "AdView " + (visibility == VISIBLE ? "visible" : "hidden"));
    }
}
