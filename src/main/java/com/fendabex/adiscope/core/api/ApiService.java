/*
 * Builds every server request the SDK makes. Each method returns a new ApiCall with its method,
 * path, expected model and parameters filled in, and sends nothing itself. GET parameters later
 * become the query string and POST parameters the JSON body. A null argument is left out by
 * ApiCall.param, so it does not appear on the wire at all.
 */
package com.fendabex.adiscope.core.api;

import com.fendabex.adiscope.core.http.ApiCall;
import com.fendabex.adiscope.core.model.SponsorshipValidateItem;
import com.fendabex.adiscope.core.model.adv.OfferwallLandingInfo;
import com.fendabex.adiscope.core.model.VideoLoadInfo;
import com.fendabex.adiscope.core.model.VideoShowInfo;
import com.fendabex.adiscope.core.model.OfferwallUnitInfo;
import com.fendabex.adiscope.core.model.SponsorshipInfo;
import com.fendabex.adiscope.core.model.cross.CrossInit;
import com.fendabex.adiscope.core.model.cross.EndingBanner;
import com.fendabex.adiscope.core.model.cross.FullScreenBanner;
import com.fendabex.adiscope.core.model.cross.MoreGamesBanner;
import com.fendabex.adiscope.model.UnitStatus;

/**
 * The Adiscope server's requests, one method each. Each prepares an ApiCall that
 * ApiClient.enqueue sends; its path is relative to the server's base URL.
 */
public class ApiService {

    public ApiCall<UnitStatus> getUnitStatus(String unitId) {
        // unitId goes into the query, giving "unit/status?unitId=...".
        return new ApiCall<>("GET", "unit/status", UnitStatus.class).param("unitId", unitId);
    }

    /**
     * A POST, so the five values travel as one JSON object; the boolean and the int stay a JSON
     * boolean and a JSON number.
     */
    public ApiCall<Void> trackEvent(String trackingInfo, String id, String eventName, boolean shouldInstall, int sourceMediaId) {
        return new ApiCall<>("POST", "cross/track", Void.class).param("trackingInfo", trackingInfo).param("id", id)
                .param("eventName", eventName).param("shouldInstall", shouldInstall).param("sourceMediaId", sourceMediaId);
    }

    // cross promotion (models: core.model.cross)
    public ApiCall<CrossInit> getCrossInit() { return new ApiCall<>("GET", "cross/init", CrossInit.class); }
    public ApiCall<MoreGamesBanner> getMoreGames() { return new ApiCall<>("GET", "cross/moreGames", MoreGamesBanner.class); }
    public ApiCall<FullScreenBanner> getFullScreen() { return new ApiCall<>("GET", "cross/fullScreen", FullScreenBanner.class); }
    public ApiCall<EndingBanner> getEnding() { return new ApiCall<>("GET", "cross/ending", EndingBanner.class); }

    // rewarded video (models: core.model)
    public ApiCall<VideoLoadInfo> getVideoLoadInfo() { return new ApiCall<>("GET", "video/load", VideoLoadInfo.class); }
    public ApiCall<VideoShowInfo> getVideoShowInfo(String unitId) { return new ApiCall<>("GET", "video/show", VideoShowInfo.class).param("unitId", unitId); }

    /**
     * The model is Void, so only the answer's status matters and its body is not read.
     */
    public ApiCall<Void> reportShow(String unitId, String provider) {
        return new ApiCall<>("POST", "video/report", Void.class).param("unitId", unitId).param("provider", provider);
    }

    /**
     * itemId goes into the POST body as a JSON number.
     */
    public ApiCall<Void> postSponsorshipClick(int itemId) {
        return new ApiCall<>("POST", "sponsorship/click", Void.class).param("itemId", itemId);
    }

    public ApiCall<OfferwallUnitInfo> getOfferwallUnit(String unitId) {
        return new ApiCall<>("GET", "offerwall/unit", OfferwallUnitInfo.class).param("unitId", unitId);
    }

    public ApiCall<SponsorshipInfo> getSponsorship(String unitId) {
        return new ApiCall<>("GET", "offerwall/sponsorship", SponsorshipInfo.class).param("unitId", unitId);
    }

    // advanced offerwall: the data file answers per campaign key / sponsorship item id. The landing's
    // user id comes URL-encoded from its caller, so it goes in the path's query as it is.
    public ApiCall<OfferwallLandingInfo> getLandingInfo(String campaignKey, int groupId, String userId, String connectivity, String network) {
        // Because userId already opens the path's query, ApiClient appends the other parameters
        // after "&". For example, campaign "k", user "u" and group 3 give
        // "offerwall/landing/k?userId=u&" followed by groupId=3 and whichever of connectivity and
        // network are not null.
        return new ApiCall<>("GET", "offerwall/landing/" + campaignKey + "?userId=" + userId, OfferwallLandingInfo.class).param("groupId", groupId)
                .param("connectivity", connectivity).param("network", network);
    }

    public ApiCall<SponsorshipValidateItem> validateSponsorship(int itemId, int creativesId, String userId) {
        // The item id is part of the path; creativesId and userId go into the query, as in
        // "sponsorship/validate/7?" followed by both values.
        return new ApiCall<>("GET", "sponsorship/validate/" + itemId, SponsorshipValidateItem.class).param("creativesId", creativesId).param("userId", userId);
    }
}
