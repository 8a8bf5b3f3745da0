/*
 * Prepares each SDK test. start wraps the given data sections with the media entry, starts the
 * local server, and writes its URL into the app's manifest meta-data. It then clears SdkManager's
 * static instance by reflection, so the next initialize builds a fresh one. await drives the main
 * looper until a condition holds.
 */
package com.fendabex.adiscope;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import adiscope.server.AdiscopeServer;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * For tests of the Adiscope SDK: the server stand-in on a free loopback port, with the setting
 * adiscope_server_url pointed at it, and a new SdkManager (a singleton that initializes once per
 * JVM), so the test's first initialize takes effect.
 */
public class TestServer {
    public static final String MEDIA = "\"media\": {\"id\": \"media-h5\", \"secret\": \"secret-h5\"}";

    /** data: the data file's sections after "media", e.g. "\"unit/status\": {...}". */
    public static AdiscopeServer start(String data) throws Exception {
        // An empty data string adds no comma, so the JSON stays valid with the media section
        // alone.
        AdiscopeServer server = AdiscopeServer.start("{" + MEDIA + (data.isEmpty() ? "" : ", " + data) + "}");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("adiscope_server_url", server.getUrl());
        Field instance = Class.forName("com.fendabex.adiscope.core.SdkManager").getDeclaredField("instance");
        instance.setAccessible(true);
        // This must run before the test's first initialize, or an instance left by an earlier test
        // would keep its settings.
        instance.set(null, null);
        return server;
    }

    /** Runs the main looper (where server answers arrive) until done holds; fails after 5 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // 250 rounds of 20 ms give the five-second limit; each round idles the looper so that
        // posted answers can run.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no answer from the Adiscope server", done.getAsBoolean());
    }
}
