package com.fendabex.adiscope.offerwall;

/**
 * The offerwall, as AdiscopeSdk hands it to an app (its issue makes it show).
 */
public interface OfferwallAd {
}
