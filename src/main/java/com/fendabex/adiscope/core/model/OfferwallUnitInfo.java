package com.fendabex.adiscope.core.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An offerwall unit as the server describes it, handed on between activities (its networks come
 * with the offerwall's issue).
 */
public class OfferwallUnitInfo implements Parcelable {
    private String title;
    private String bgColor;
    private String titleColor;
    private String buttonColor;
    private String primaryNetwork;

    public static final Creator<OfferwallUnitInfo> CREATOR = new Creator<OfferwallUnitInfo>() {
        @Override
        public OfferwallUnitInfo createFromParcel(Parcel in) {
            OfferwallUnitInfo info = new OfferwallUnitInfo();
            info.title = in.readString();
            info.bgColor = in.readString();
            info.titleColor = in.readString();
            info.buttonColor = in.readString();
            info.primaryNetwork = in.readString();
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
    }
}
