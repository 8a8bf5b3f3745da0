/*
 * Carries two image URLs, one per screen orientation. The class never sets them, so either one is
 * null when it is not filled.
 */
package com.fendabex.adiscope.core.model.cross;

/**
 * A pair of banner image URLs, one for each orientation, that initialization preloads.
 */
public class EndingPopupImageUrl {
    private String horizontalImageUrl;
    private String verticalImageUrl;

    public String getHorizontalImageUrl() {
        return horizontalImageUrl;
    }

    public String getVerticalImageUrl() {
        return verticalImageUrl;
    }
}
