package com.fendabex.adiscope.core.offerwall.adv.listener;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Told when an image download for a view ends.
 */
public interface ImageLoadListener {
    /**
     * @param view   the view the image was loaded for
     * @param bitmap the image set on the view, or null when the download or decoding failed
     */
    void onImageLoaded(ImageView view, Bitmap bitmap);
}
