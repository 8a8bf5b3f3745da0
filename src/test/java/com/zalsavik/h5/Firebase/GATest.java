/*
 * Checks that GA passes events, the user id and user properties on to FirebaseAnalytics, reading
 * back what the analytics instance recorded.
 */
package com.zalsavik.h5.Firebase;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalsavik.h5.BridgeTest;

import org.junit.Test;

import java.util.Map;
import java.util.TreeSet;

public class GATest extends BridgeTest {

    private Map.Entry<String, Bundle> lastEvent() {
        FirebaseAnalytics ga = FirebaseAnalytics.getInstance(activity);
        // Events are kept in order, so the last entry is the one just logged.
        return ga.events.get(ga.events.size() - 1);
    }

    @Test
    public void logEventHandsOverTheTopLevelScalars() {
        GA.logEvent("stage_clear", "{\"s\":\"x\",\"n\":2,\"f\":1.5,\"b\":true,\"o\":{},\"a\":[1],\"z\":null}");
        Bundle params = lastEvent().getValue();
        assertEquals("stage_clear", lastEvent().getKey());
        // Only top-level string, number and boolean members become params; the object, array and
        // null members are dropped.
        assertEquals("[b, f, n, s]", new TreeSet<>(params.keySet()).toString());
        assertEquals("x", params.getString("s"));
        assertEquals(2, params.getInt("n"));
        // 2 is stored as an int and 1.5 as a double, so whole numbers keep an integer type.
        assertEquals(1.5, params.getDouble("f"), 0);
        assertEquals(true, params.getBoolean("b"));
        GA.logEvent("broken", "{\"s\":");
        assertEquals("broken", lastEvent().getKey());
        // Malformed JSON still logs the event, with an empty Bundle.
        assertEquals(0, lastEvent().getValue().size());
    }

    @Test
    public void userIdAndPropertiesReachAnalytics() {
        GA.setUserId("player-1");
        GA.setUserProperty("tier", "gold");
        FirebaseAnalytics ga = FirebaseAnalytics.getInstance(activity);
        assertEquals("player-1", ga.userId);
        assertEquals("gold", ga.userProperties.get("tier"));
    }
}
