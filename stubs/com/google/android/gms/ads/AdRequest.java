/*
 * Stand-in for the Google Mobile Ads SDK's ad request (AdMob, an ad service: not rebuilt). A load
 * without an ad unit id fails with ERROR_CODE_INVALID_REQUEST.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
