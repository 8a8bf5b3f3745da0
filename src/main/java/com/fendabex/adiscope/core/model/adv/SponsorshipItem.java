/*
 * Serializable counterpart of the Parcelable core.model.SponsorshipItem, with a title and a reward
 * added. Its itemId and creativesId are the values that ApiService.validateSponsorship and
 * postSponsorshipClick take.
 */
package com.fendabex.adiscope.core.model.adv;

import java.io.Serializable;

/**
 * A sponsorship (promotion) item of the advanced offerwall, read from the server's JSON and handed
 * to CommonActivity as an intent extra. Its landing URL is a path relative to the server's base URL.
 */
public class SponsorshipItem implements Serializable {
    /**
     * Fixed so that the intent extra deserializes as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private int itemId;
    private int creativesId;
    private String landingUrl;
    private String title;
    private long rewardAmount;
    private String rewardUnit;

    public int getItemId() {
        return itemId;
    }

    public int getCreativesId() {
        return creativesId;
    }

    public String getLandingUrl() {
        return landingUrl;
    }

    public String getTitle() {
        return title;
    }

    public long getRewardAmount() {
        return rewardAmount;
    }

    public String getRewardUnit() {
        return rewardUnit;
    }
}
