/*
 * Serializable model of one advanced-offerwall entry. Its campaignKey, groupId and network are the
 * values that ApiService.getLandingInfo takes for the landing request.
 */
package com.fendabex.adiscope.core.model.adv;

import java.io.Serializable;

/**
 * An item of the advanced offerwall, read from the server's JSON and handed to CommonActivity as
 * an intent extra.
 */
public class AdvancedOfferwallItem implements Serializable {
    /**
     * A fixed serialVersionUID lets an extra be read back as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String campaignKey;
    private int groupId;
    private String network;
    private String title;
    private long rewardAmount;
    private String rewardUnit;

    public String getCampaignKey() {
        return campaignKey;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getNetwork() {
        return network;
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
