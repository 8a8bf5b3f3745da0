/*
 * Reports cross-promotion impressions and clicks for a display ad to the server through ApiClient.
 * Both public methods build an event id from the media id and the ad's fields, attach the tracking
 * info held by the cross-promotion instance, and enqueue the request without acting on its
 * outcome.
 */
package com.fendabex.adiscope.core.crosspromo;

import com.fendabex.adiscope.core.Adiscope;
import com.fendabex.adiscope.core.SdkManager;
import com.fendabex.adiscope.core.api.ApiClient;
import com.fendabex.adiscope.core.http.ApiCall;
import com.fendabex.adiscope.core.http.ApiCallback;
import com.fendabex.adiscope.core.http.ApiResponse;
import com.fendabex.adiscope.core.model.cross.DisplayAd;

import java.util.Locale;

public class CrossImpressionTracker {
    public static void trackImpression(DisplayAd displayAd) {
        sendTrackingEvent(displayAd, "IMP", false);
    }

    public static void trackClick(DisplayAd displayAd, boolean shouldInstall) {
        sendTrackingEvent(displayAd, "CLICK", shouldInstall);
    }

    private static void sendTrackingEvent(DisplayAd displayAd, String eventName, boolean shouldInstall) {
        // A null ad sends nothing.
        if (displayAd == null) {
            return;
        }

        SdkManager sdkManager = SdkManager.getInstance();
        String mediaId = sdkManager.getMediaId();
        String storeType = displayAd.getStoreType();
        String adType = displayAd.getAdType();
        int sourceMediaId = displayAd.getSourceMediaId();
        // Locale.US keeps the number in ASCII digits; media id 123, store type S, ad type T and
        // source media id 45 give gp_123_S_T_45.
        String id = String.format(Locale.US, "gp_%s_%s_%s_%d", mediaId, storeType, adType, sourceMediaId);

        // The cast requires the shared instance to be a CrossPromotionImpl; the info is null until
        // setTrackingInfo has been called on it.
        String trackingInfo = ((CrossPromotionImpl) Adiscope.getCrossPromotionInstance()).getTrackingInfo();
        ApiCall<Void> call = ApiClient.getInstance().getApi().trackEvent(
                trackingInfo,
                id,
                eventName,
                shouldInstall,
                sourceMediaId);

        // Both outcomes are ignored, so a failed event is neither retried nor reported.
        ApiClient.getInstance().enqueue(call, new ApiCallback<Void>() {
            @Override
            public void onResponse(ApiCall<Void> call, ApiResponse<Void> response) {
                // nothing
            }

            @Override
            public void onFailure(ApiCall<Void> call, Throwable t) {
                // nothing
            }
        });
    }
}
