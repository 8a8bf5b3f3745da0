/*
 * Parcelable wrapper around a list of SponsorshipItem, so a unit's whole sponsorship can be passed
 * between activities in one extra.
 */
package com.fendabex.adiscope.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The sponsorship of an offerwall unit, read from the server and handed on between activities:
 * its items (none when the unit has no sponsorship).
 */
public class SponsorshipInfo implements Parcelable {
    /**
     * Starts as an empty list, so createFromParcel reads the items into it through
     * SponsorshipItem.CREATOR.
     */
    private List<SponsorshipItem> items = new ArrayList<>();

    public static final Creator<SponsorshipInfo> CREATOR = new Creator<SponsorshipInfo>() {
        @Override
        public SponsorshipInfo createFromParcel(Parcel in) {
            SponsorshipInfo info = new SponsorshipInfo();
            in.readTypedList(info.items, SponsorshipItem.CREATOR);
            return info;
        }

        @Override
        public SponsorshipInfo[] newArray(int size) {
            return new SponsorshipInfo[size];
        }
    };

    public List<SponsorshipItem> getItems() {
        return items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each item writes itself through its own writeToParcel.
        dest.writeTypedList(items);
    }
}
