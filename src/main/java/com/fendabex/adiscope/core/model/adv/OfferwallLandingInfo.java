/*
 * Plain model that JsonConverter fills from the offerwall/landing answer; it has getters only.
 */
package com.fendabex.adiscope.core.model.adv;

/**
 * The server's answer to a landing request: the URL to open, or (result false) the code telling
 * why the item can't be landed on.
 */
public class OfferwallLandingInfo {
    private boolean result;
    private String actionUrl;
    private int code;

    public boolean isResult() {
        return result;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public int getCode() {
        return code;
    }
}
