/*
 * Singleton variant of EventTracker whose events go to the "analytics" path instead of "event"; it
 * keeps its own context, so it needs its own init call.
 */
package com.fendabex.adiscope.core.analytics;

import android.os.Bundle;

import com.fendabex.adiscope.core.event.EventTracker;

/**
 * Posts the SDK's analytics events to the server ("analytics"), as EventTracker posts events.
 */
public class AnalyticsTracker extends EventTracker {
    private static final AnalyticsTracker instance = new AnalyticsTracker();

    private AnalyticsTracker() {
        super("analytics");
    }

    public static AnalyticsTracker getInstance() {
        return instance;
    }

    /**
     * Posts and logs the outcome just as EventTracker.logEvent does.
     */
    public void track(String name, Bundle params) {
        logEvent(name, params);
    }
}
