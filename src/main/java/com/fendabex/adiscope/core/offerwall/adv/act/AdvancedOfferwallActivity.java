/*
 * Holds static state for the advanced offerwall that lives apart from any screen instance. The
 * image cache, filled by ImageLoadTask, uses LruCache's default size of one per entry, so it keeps
 * up to 100 images, whatever their byte size. The landing items are one slot per kind.
 */
package com.fendabex.adiscope.core.offerwall.adv.act;

import android.app.Activity;
import android.util.LruCache;

import com.fendabex.adiscope.core.model.adv.AdvancedOfferwallItem;
import com.fendabex.adiscope.core.model.adv.SponsorshipItem;

/**
 * The advanced offerwall screen. Only its static parts are here: the image cache shared by the
 * offerwall's image views, and the item whose landing was opened last (the one in progress).
 */
public class AdvancedOfferwallActivity extends Activity {
    /** Downloaded image bytes by their exact URL. */
    public static final LruCache<String, byte[]> imageCache = new LruCache<>(100);

    /**
     * Each setter overwrites only its own slot, while clearLandingItem empties both at once.
     */
    private static AdvancedOfferwallItem landingOfferwallItem;
    private static SponsorshipItem landingSponsorshipItem;

    public static void setLandingItem(AdvancedOfferwallItem item) {
        landingOfferwallItem = item;
    }

    public static void setLandingItem(SponsorshipItem item) {
        landingSponsorshipItem = item;
    }

    public static void clearLandingItem() {
        landingOfferwallItem = null;
        landingSponsorshipItem = null;
    }
}
