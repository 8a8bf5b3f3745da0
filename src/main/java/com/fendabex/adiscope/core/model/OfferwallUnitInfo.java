/*
 * Parcelable model of an offerwall unit, filled from the server's answer and passed between
 * activities. The five strings and the network list are written and read in one fixed order, so
 * writeToParcel and CREATOR must change together. Each network is flattened through
 * OfferwallNetwork's own parcel methods.
 */
package com.fendabex.adiscope.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * An offerwall unit as the server describes it, handed on between activities: its title and
 * colours, and its networks.
 */
public class OfferwallUnitInfo implements Parcelable {
    private String title;
    private String bgColor;
    private String titleColor;
    private String buttonColor;
    private String primaryNetwork;
    /**
     * Starts as an empty list so that createFromParcel can read the networks straight into it.
     */
    private List<OfferwallNetwork> networks = new ArrayList<>();

    public static final Creator<OfferwallUnitInfo> CREATOR = new Creator<OfferwallUnitInfo>() {
        @Override
        public OfferwallUnitInfo createFromParcel(Parcel in) {
            OfferwallUnitInfo info = new OfferwallUnitInfo();
            info.title = in.readString();
            info.bgColor = in.readString();
            info.titleColor = in.readString();
            info.buttonColor = in.readString();
            info.primaryNetwork = in.readString();
            // readTypedList fills the existing list through OfferwallNetwork.CREATOR, matching
            // writeTypedList in writeToParcel.
            in.readTypedList(info.networks, OfferwallNetwork.CREATOR);
            return info;
        }

        @Override
        public OfferwallUnitInfo[] newArray(int size) {
            return new OfferwallUnitInfo[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public String getBgColor() {
        return bgColor;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public String getButtonColor() {
        return buttonColor;
    }

    public String getPrimaryNetwork() {
        return primaryNetwork;
    }

    public List<OfferwallNetwork> getNetworks() {
        return networks;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(bgColor);
        dest.writeString(titleColor);
        dest.writeString(buttonColor);
        dest.writeString(primaryNetwork);
        // Written last, after the five strings, as createFromParcel expects.
        dest.writeTypedList(networks);
    }
}
