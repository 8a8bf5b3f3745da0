/*
 * Parcelable model that can travel inside OfferwallUnitInfo between activities. writeToParcel and
 * CREATOR must keep the same field order (className, label, pubKey), so a new field has to be
 * added at the same position in both.
 */
package com.fendabex.adiscope.core.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One offerwall network of a unit, as the server describes it: its adapter's class name, its
 * label, and the parameters its adapter is initialized with.
 */
public class OfferwallNetwork implements Parcelable {
    private String className;
    private String label;
    /**
     * Created together with the object, and createFromParcel fills it in place, so it is never
     * null; only pubKey is carried.
     */
    private InitParams initParams = new InitParams();

    public static class InitParams {
        private String pubKey;

        public String getPubKey() {
            return pubKey;
        }
    }

    /**
     * Reads in exactly the order that writeToParcel writes.
     */
    public static final Creator<OfferwallNetwork> CREATOR = new Creator<OfferwallNetwork>() {
        @Override
        public OfferwallNetwork createFromParcel(Parcel in) {
            OfferwallNetwork network = new OfferwallNetwork();
            network.className = in.readString();
            network.label = in.readString();
            network.initParams.pubKey = in.readString();
            return network;
        }

        @Override
        public OfferwallNetwork[] newArray(int size) {
            return new OfferwallNetwork[size];
        }
    };

    public String getClassName() {
        return className;
    }

    public String getLabel() {
        return label;
    }

    public InitParams getInitParams() {
        return initParams;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(className);
        dest.writeString(label);
        dest.writeString(initParams.pubKey);
    }
}
