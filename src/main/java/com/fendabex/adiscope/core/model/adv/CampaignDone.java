/*
 * Serializable model with a title and a message; the fixed serialVersionUID keeps the intent extra
 * readable across compatible changes to the class.
 */
package com.fendabex.adiscope.core.model.adv;

import java.io.Serializable;

/**
 * A finished inquiry about a campaign, shown by CommonActivity (handed to it as an intent extra).
 */
public class CampaignDone implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;
    private String message;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
