package com.fendabex.adiscope.core.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The sponsorship of an offerwall unit, read from the server and handed on between activities
 * (its items come with the offerwall's issue).
 */
public class SponsorshipInfo implements Parcelable {
    public static final Creator<SponsorshipInfo> CREATOR = new Creator<SponsorshipInfo>() {
        @Override
        public SponsorshipInfo createFromParcel(Parcel in) {
            return new SponsorshipInfo();
        }

        @Override
        public SponsorshipInfo[] newArray(int size) {
            return new SponsorshipInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
