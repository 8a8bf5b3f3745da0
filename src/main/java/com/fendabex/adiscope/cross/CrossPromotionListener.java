/*
 * Declares the per-popup callbacks, each keyed by the type number, plus initialization's success
 * or failure.
 */
package com.fendabex.adiscope.cross;

import com.fendabex.adiscope.AdiscopeError;

/**
 * Cross-promotion events. The popup type is 1 for more games, 2 for the full-screen popup and 3
 * for the ending popup.
 */
public interface CrossPromotionListener {
    void onOpened(int type);

    void onFailedToShow(int type, AdiscopeError error);

    void onLeftApplication(int type);

    void onClosed(int type, int via);

    void onInitializationSucceeded();

    void onInitializationFailed(AdiscopeError error);
}
