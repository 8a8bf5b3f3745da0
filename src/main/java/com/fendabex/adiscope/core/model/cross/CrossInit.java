/*
 * Model of the cross/init answer; unlike the other models' lists, images has no initializer, so it
 * may be null.
 */
package com.fendabex.adiscope.core.model.cross;

import java.util.List;

/**
 * The cross-promotion initialization answer: the banner images to preload.
 */
public class CrossInit {
    private List<EndingPopupImageUrl> images;

    public List<EndingPopupImageUrl> getImages() {
        return images;
    }
}
