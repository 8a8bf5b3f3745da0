/*
 * Plain model that the answer to ApiService.validateSponsorship is read into; it has getters only.
 */
package com.fendabex.adiscope.core.model;

/**
 * The server's answer to a sponsorship validation: valid, or the error code telling why not.
 */
public class SponsorshipValidateItem {
    private boolean valid;
    private int errorCode;

    public boolean isValid() {
        return valid;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
