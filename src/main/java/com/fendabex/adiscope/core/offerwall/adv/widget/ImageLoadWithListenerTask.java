/*
 * Routes ImageLoadTask's completion hook to an ImageLoadListener, passing the target view and the
 * bitmap or null.
 */
package com.fendabex.adiscope.core.offerwall.adv.widget;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.fendabex.adiscope.core.offerwall.adv.listener.ImageLoadListener;

/**
 * An ImageLoadTask that tells its listener how the download ended.
 */
public class ImageLoadWithListenerTask extends ImageLoadTask {
    private final ImageLoadListener listener;

    public ImageLoadWithListenerTask(ImageView view, String url, ImageLoadListener listener) {
        super(view, url);
        this.listener = listener;
    }

    @Override
    protected void onLoaded(Bitmap bitmap) {
        // Runs on the main thread, after a good bitmap has been cached and set.
        listener.onImageLoaded(view, bitmap);
    }
}
