/*
 * Builds an endless pager over the sponsorship items. getCount reports Integer.MAX_VALUE whenever
 * there are items, and instantiateItem maps any position back with a modulo. Each page is a new
 * ImageView filled by Universal Image Loader, and its click reports through OfferwallAdActivity
 * before trying the landing. On failure it hands the activity the item id and a localized message.
 */
package com.fendabex.adiscope.core.offerwall;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fendabex.adiscope.core.image.ImageConfig;
import com.fendabex.adiscope.core.model.SponsorshipInfo;
import com.fendabex.adiscope.core.model.SponsorshipItem;
import com.fendabex.adiscope.core.util.CommonUtils;
import com.fendabex.adiscope.core.util.ResourceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The offerwall's sponsorship pages: endless, going round the items. Each page shows its item's
 * image; a click reports the click and opens the item's landing, and an item whose landing
 * cannot be opened is removed with an error.
 */
public class SponsorshipPagerAdapter extends PagerAdapter {
    private final OfferwallAdActivity activity;
    private final SponsorshipInfo sponsorship;
    private final String unitId;

    public SponsorshipPagerAdapter(OfferwallAdActivity activity, SponsorshipInfo sponsorship, String unitId) {
        this.activity = activity;
        this.sponsorship = sponsorship;
        this.unitId = unitId;
        // The image loader has to be configured before any page calls displayImage.
        ImageConfig.init(activity);
    }

    public int getRealCount() {
        // Read from the item list on every call, never cached, so the count follows the list's
        // current size.
        return sponsorship.getItems().size();
    }

    @Override
    public int getCount() {
        // With no items the count is 0, so the pager never calls instantiateItem and the modulo
        // below never divides by zero.
        return getRealCount() == 0 ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Position maps by remainder: with 3 items, position 7 shows item 1.
        final SponsorshipItem item = sponsorship.getItems().get(position % getRealCount());
        ImageView image = new ImageView(activity);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        ImageLoader.getInstance().displayImage(item.getImageUrl(), image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is reported before the landing opens, so it counts even when opening
                // then fails.
                OfferwallAdActivity.sendSponsorshipClick(unitId, item.getItemId(), item.getCreativesId());
                // A null landing URL is checked first, so openUrl is never given null.
                if (item.getLandingUrl() == null || !CommonUtils.openUrl(activity, item.getLandingUrl())) {
                    activity.showErrorAndRemoveItem(item.getItemId(),
                            activity.getString(ResourceUtils.getStringId(activity, "nps_sponsorship_landing_error")), true);
                }
            }
        });
        // The pager expects the page added to the container and returned as its key;
        // isViewFromObject matches them by identity.
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same ImageView that instantiateItem returned.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
