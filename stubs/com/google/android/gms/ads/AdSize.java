/*
 * Stand-in for the Google Mobile Ads SDK's ad sizes (AdMob, an ad service: not rebuilt):
 * SMART_BANNER, a banner as wide as the screen, and FLUID, which only Ad Manager's views serve.
 */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
    public static final AdSize FLUID = new AdSize();

    private AdSize() {
    }
}
