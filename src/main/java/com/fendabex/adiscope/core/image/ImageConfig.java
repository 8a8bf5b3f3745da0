/*
 * Configures the Universal Image Loader singleton once, with disk caching as the default for every
 * display call that passes no options of its own.
 */
package com.fendabex.adiscope.core.image;

import android.app.Activity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Sets up the image loader that the cross-promotion dialogs share.
 */
public class ImageConfig {
    /**
     * Only the first call configures the loader; later calls leave it as it is. Images are kept on
     * disk, so a preloaded banner is there when its popup shows it.
     */
    public static void init(Activity activity) {
        if (!ImageLoader.getInstance().isInited()) {
            // The application context is used so the loader, which outlives the dialogs, holds no
            // reference to the activity.
            ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(activity.getApplicationContext())
                    .defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheOnDisk(true).build())
                    .build());
        }
    }
}
