/*
 * Stand-in for an offerwall network behind the Adiscope offerwall (an ad service: not rebuilt),
 * whose adapter class the server's data names. Initialized with the user id, callback tag and
 * (for some networks) the publisher's key, it shows its offers page from them, in the colours the
 * offerwall sets; its tab is a plain colour (darker when selected). It needs GET_ACCOUNTS. What it
 * is given is logged under the tag "StandIn".
 */
package com.fendabex.adiscope.mediation.demo;

import android.Manifest;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendabex.adiscope.mediation.offerwall.MediationOfferwallAdAdapter;

public class DemoOfferwallAdapter implements MediationOfferwallAdAdapter {
    private boolean initialized;
    private String userId;
    private String callbackTag;
    private String pubKey;
    private int titleColor = Color.DKGRAY;
    private int buttonColor = Color.GRAY;

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
        Log.i("StandIn", name() + ": user " + userId);
    }

    @Override
    public void initialize(Activity activity, String userId, String callbackTag) {
        initialize(activity, userId, callbackTag, null);
    }

    @Override
    public void initialize(Activity activity, String userId, String callbackTag, String pubKey) {
        this.userId = userId;
        this.callbackTag = callbackTag;
        this.pubKey = pubKey;
        initialized = true;
        Log.i("StandIn", name() + ": initialized for user " + userId + ", callback tag " + callbackTag + ", key " + pubKey);
    }

    @Override
    public String[] getRequiredPermissions() {
        return new String[] {Manifest.permission.GET_ACCOUNTS};
    }

    @Override
    public void setTitleColor(int color) {
        titleColor = color;
    }

    @Override
    public void setButtonColor(int color) {
        buttonColor = color;
    }

    @Override
    public Drawable getIconDrawable() {
        StateListDrawable icon = new StateListDrawable();
        icon.addState(new int[] {android.R.attr.state_selected}, new ColorDrawable(Color.rgb(40, 90, 160)));
        icon.addState(new int[0], new ColorDrawable(Color.rgb(170, 190, 220)));
        return icon;
    }

    @Override
    public View createOfferwallView(Activity activity) {
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        TextView header = new TextView(activity);
        header.setText("Offers for " + userId + (pubKey != null ? " (publisher " + pubKey + ")" : ""));
        header.setTextColor(Color.WHITE);
        header.setBackgroundColor(titleColor);
        page.addView(header);
        Button offer = new Button(activity);
        offer.setText("Install and play: 100 coins");
        offer.setBackgroundColor(buttonColor);
        page.addView(offer);
        Log.i("StandIn", name() + ": shows offers for user " + userId + ", callback tag " + callbackTag
                + ", key " + pubKey + ", title colour #" + Integer.toHexString(titleColor) + ", button colour #" + Integer.toHexString(buttonColor));
        return page;
    }

    private String name() {
        return "offerwall network " + getClass().getSimpleName();
    }
}
