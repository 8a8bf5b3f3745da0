/*
 * Declares what AdapterRegistry and the offerwall screen need from a network: initialization,
 * user-id updates, the permissions to request before showing, colors, a tab icon and a page view.
 */
package com.fendabex.adiscope.mediation.offerwall;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * One offerwall network, kept by AdapterRegistry.
 */
public interface MediationOfferwallAdAdapter {
    /**
     * AdapterRegistry pushes user ids only to adapters that return true here.
     */
    boolean isInitialized();

    void setUserId(String userId);

    void initialize(Activity activity, String userId, String callbackTag);

    /** For a network that also takes the publisher's public key. */
    void initialize(Activity activity, String userId, String callbackTag, String pubKey);

    /** The runtime permissions the network needs before it shows. */
    String[] getRequiredPermissions();

    void setTitleColor(int color);

    void setButtonColor(int color);

    /** The network's tab on the offerwall screen. */
    Drawable getIconDrawable();

    /** The network's offers, shown in its tab's page of the offerwall screen. */
    View createOfferwallView(Activity activity);
}
