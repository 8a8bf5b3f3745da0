/*
 * Model of one unit's show answer. Its NetworkMeta reuses the load-time name and server parameters
 * and adds the clientReward flag.
 */
package com.fendabex.adiscope.core.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's answer to a show of one unit: whether the unit may show now, its reward, the
 * show's token, and the networks to try in order. Read from the server's JSON by JsonConverter.
 */
public class VideoShowInfo {
    /**
     * active, live and timeLimited are separate flags read straight from the answer; nothing in
     * this class combines them.
     */
    private boolean active;
    private boolean live;
    private boolean timeLimited;
    private String token;
    private String rewardUnit;
    /**
     * Held as a long, so a reward amount beyond the int range still fits.
     */
    private long rewardAmount;
    private List<NetworkMeta> networks = new ArrayList<>();

    public boolean isActive() {
        return active;
    }

    public boolean isLive() {
        return live;
    }

    public boolean isTimeLimited() {
        return timeLimited;
    }

    public String getToken() {
        return token;
    }

    public String getRewardUnit() {
        return rewardUnit;
    }

    public long getRewardAmount() {
        return rewardAmount;
    }

    public List<NetworkMeta> getNetworks() {
        return networks;
    }

    /** A load's network, and whether it rewards on the client (the SDK asks the server for the reward). */
    public static class NetworkMeta extends VideoLoadInfo.NetworkMeta {
        private boolean clientReward;

        public boolean isClientReward() {
            return clientReward;
        }
    }
}
