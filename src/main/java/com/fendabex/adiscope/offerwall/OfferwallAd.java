package com.fendabex.adiscope.offerwall;

import android.app.Activity;

/**
 * The offerwall, as AdiscopeSdk hands it to an app.
 */
public interface OfferwallAd {
    /** Opens the offerwall screen of that unit (after asking for the permissions its networks need). */
    void show(Activity activity, String unitId);
}
