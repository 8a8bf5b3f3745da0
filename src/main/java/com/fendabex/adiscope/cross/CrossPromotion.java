/*
 * Declares the cross-promotion API: initialize, then set tracking info and a listener, then show
 * one of three popups over the given activity.
 */
package com.fendabex.adiscope.cross;

import android.app.Activity;

/**
 * Cross promotion: the more-games dialog, the full-screen popup and the ending popup.
 */
public interface CrossPromotion {
    void initialize(Activity activity);

    void setTrackingInfo(String trackingInfo);

    void setCrossPromotionListener(CrossPromotionListener listener);

    void showMoreGames(Activity activity);

    void showFullScreenPopup(Activity activity);

    void showEndingPopup(Activity activity);
}
