/*
 * Wraps the ending popup's one ad, or null when it is unset.
 */
package com.fendabex.adiscope.core.model.cross;

/**
 * The single ad of the ending popup.
 */
public class EndingBanner {
    private DisplayAd displayAd;

    public DisplayAd getDisplayAd() {
        return displayAd;
    }
}
