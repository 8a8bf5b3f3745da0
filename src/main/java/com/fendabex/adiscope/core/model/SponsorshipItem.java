/*
 * Parcelable model of one sponsorship item. The parcel holds the two ints first and then the two
 * URLs; CREATOR reads them back in the same order, so both must change together.
 */
package com.fendabex.adiscope.core.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One item of an offerwall unit's sponsorship: the image the pager shows and the landing a click
 * opens.
 */
public class SponsorshipItem implements Parcelable {
    /**
     * itemId is the int that ApiService.postSponsorshipClick and validateSponsorship take;
     * creativesId goes with it to validateSponsorship.
     */
    private int itemId;
    private int creativesId;
    private String imageUrl;
    private String landingUrl;

    public static final Creator<SponsorshipItem> CREATOR = new Creator<SponsorshipItem>() {
        @Override
        public SponsorshipItem createFromParcel(Parcel in) {
            SponsorshipItem item = new SponsorshipItem();
            item.itemId = in.readInt();
            item.creativesId = in.readInt();
            item.imageUrl = in.readString();
            item.landingUrl = in.readString();
            return item;
        }

        @Override
        public SponsorshipItem[] newArray(int size) {
            return new SponsorshipItem[size];
        }
    };

    public int getItemId() {
        return itemId;
    }

    public int getCreativesId() {
        return creativesId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLandingUrl() {
        return landingUrl;
    }

    @Override
    public int describeContents() {
        // Nothing here needs special marshalling, such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(itemId);
        dest.writeInt(creativesId);
        dest.writeString(imageUrl);
        dest.writeString(landingUrl);
    }
}
