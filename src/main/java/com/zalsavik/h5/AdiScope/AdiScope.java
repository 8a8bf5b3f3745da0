package com.zalsavik.h5.AdiScope;

import android.app.Activity;

import com.zalsavik.h5.Core;
import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.AdiscopeSdk;
import com.fendabex.adiscope.cross.CrossPromotion;
import com.fendabex.adiscope.cross.CrossPromotionListener;

import org.cocos2dx.javascript.AppActivity;

/**
 * Static bridge from the AdiScope cross-promotion SDK to the script side. Every listener callback
 * is passed through Core.sendMsg under PACKAGE, with the callback name as the message name.
 */
public class AdiScope {
    private static final String TAG = "AdiScope";
    private static final String PACKAGE = "H5.AdiScope";

    private static CrossPromotion crossPromotion;
    private static CrossPromotionListener crossPromotionListener;

    public AdiScope() {      
    }

    /**
     * Must run before any show method, because crossPromotion is only assigned here. Calling a
     * show method first dereferences null.
     */
    public static void init(String appID, String secretKey, String trackingInfo) {
        final Activity activity = (Activity) AppActivity.getContext();

        AdiscopeSdk.initialize(activity, appID, secretKey);
        crossPromotion = AdiscopeSdk.getCrossPromotionInstance();
        
        crossPromotion.initialize(activity);
        crossPromotion.setTrackingInfo(trackingInfo);
        
        // One listener is built per init call, and it replaces the field. Each callback forwards
        // only its int arguments and error codes, never error text.
        crossPromotionListener = new CrossPromotionListener() {
        //Called when a Cross Promotion is opened.
        @Override
        public void onOpened(final int view) {
            Core.sendMsg(PACKAGE, "onOpened", view);
        }

        //Called when Cross Promotion fails to show.
        @Override
        public void onFailedToShow(final int view, final AdiscopeError error) {
            // Only the numeric error code is sent. The receiver has no message text to show.
            Core.sendMsg(PACKAGE, "onFailedToShow", view, error.getCode());
        }

        //Called when a user leaves the application.
        @Override
        public void onLeftApplication(final int view) {
            Core.sendMsg(PACKAGE, "onLeftApplication", view);
        }

        //Called when a Cross Promotion is closed.
        @Override
        public void onClosed(final int view, final int via) {
            Core.sendMsg(PACKAGE, "onClosed", view, via);
        }

        // Called after the Adiscope Sdk initialize() method is called, when the Cross Promotion initialization has succeeded.
        @Override
        public void onInitializationSucceeded() {
            Core.sendMsg(PACKAGE, "onInitializationSucceeded");
        }

        // Called after the Adiscope Sdk initialize() method is called, when the Cross Promotion initialization has failed.
        @Override
        public void onInitializationFailed(final AdiscopeError error) {
            Core.sendMsg(PACKAGE, "onInitializationFailed", error.getCode());
        }

        };

        // The listener is attached after initialize and setTrackingInfo have already been called.
        crossPromotion.setCrossPromotionListener(crossPromotionListener);
    }

    /**
     * Each show call resolves the current context at call time, and that context must be an
     * Activity or the cast fails.
     */
    public static void showMoreGames() {
        final Activity activity = (Activity) AppActivity.getContext();
        crossPromotion.showMoreGames(activity);
    }
    
    public static void showFullScreenPopup() {
        final Activity activity = (Activity) AppActivity.getContext();
        crossPromotion.showFullScreenPopup(activity);
    }

    public static void showEndingPopup() {
        final Activity activity = (Activity) AppActivity.getContext();
        crossPromotion.showEndingPopup(activity);
    }
}
