/*
 * Wraps the full-screen popup's candidate list; the getter returns the list itself.
 */
package com.fendabex.adiscope.core.model.cross;

import java.util.List;

/**
 * The candidate ads of the full-screen popup.
 */
public class FullScreenBanner {
    private List<DisplayAd> displayAdList;

    public List<DisplayAd> getDisplayAdList() {
        return displayAdList;
    }
}
