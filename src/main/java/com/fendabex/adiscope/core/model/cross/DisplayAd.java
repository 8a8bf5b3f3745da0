/*
 * Holds one cross-promotion ad as read-only values: its item id, title, link, store package and
 * referrer, store and ad types, source media id, priority, and one image URL per orientation. The
 * class has no setters and no constructor arguments, and every getter returns its field unchanged.
 * Being Serializable lets a dialog carry the whole ad in its arguments.
 */
package com.fendabex.adiscope.core.model.cross;

import java.io.Serializable;

/**
 * One cross-promotion ad as the server sends it. The dialogs receive it through their arguments.
 */
public class DisplayAd implements Serializable {
    /**
     * Numeric id of the ad item, 0 when it is not filled.
     */
    private long itemId;
    private String title;
    private String link;
    private String packageId;
    private String referrer;
    private String storeType;
    private String adType;
    private int sourceMediaId;
    /**
     * An int the server sends; like sourceMediaId, it stays 0 when absent.
     */
    private int priority;
    private String horizontalImageUrl;
    private String verticalImageUrl;

    public long getItemId() {
        return itemId;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getReferrer() {
        return referrer;
    }

    public String getStoreType() {
        return storeType;
    }

    public String getAdType() {
        return adType;
    }

    public int getSourceMediaId() {
        return sourceMediaId;
    }

    public int getPriority() {
        return priority;
    }

    public String getHorizontalImageUrl() {
        return horizontalImageUrl;
    }

    public String getVerticalImageUrl() {
        return verticalImageUrl;
    }
}
