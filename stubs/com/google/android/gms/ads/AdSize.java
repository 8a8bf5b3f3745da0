/*
 * Stand-in for the Google Mobile Ads SDK's ad sizes (AdMob, an ad service: not rebuilt): FLUID, a
 * banner that takes the size of its layout.
 */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize FLUID = new AdSize();

    private AdSize() {
    }
}
