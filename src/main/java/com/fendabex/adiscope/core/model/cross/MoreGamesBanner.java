/*
 * Wraps the more-games ad list and is Serializable, like its DisplayAd elements, so it can travel
 * in dialog arguments.
 */
package com.fendabex.adiscope.core.model.cross;

import java.io.Serializable;
import java.util.List;

/**
 * The ads of the more-games dialog.
 */
public class MoreGamesBanner implements Serializable {
    private List<DisplayAd> displayAdList;

    public List<DisplayAd> getDisplayAdList() {
        return displayAdList;
    }
}
