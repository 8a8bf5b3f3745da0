/*
 * Checks initialize, getUnitStatus and setUserId against a local server whose data defines one
 * live unit, UNIT_RV, and a demo network for video loading. Each test starts the server and resets
 * the SDK singleton before building AppActivity, and tears both down afterwards. Each status
 * callback is captured into a shared list as an error, status pair, and TestServer.await pumps the
 * main looper until that list fills.
 */
package com.fendabex.adiscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import adiscope.server.AdiscopeServer;

import com.fendabex.adiscope.core.SdkManager;
import com.fendabex.adiscope.model.UnitStatus;
import com.fendabex.adiscope.reward.RewardedVideoAd;

import org.cocos2dx.javascript.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Initialization, user id and unit status, as an app calls AdiscopeSdk. */
@RunWith(RobolectricTestRunner.class)
public class AdiscopeSdkTest {
    private ActivityController<AppActivity> controller;
    private Activity activity;
    private AdiscopeServer server;
    /**
     * Holds the last callback's error and then its status; it is cleared before each query so that
     * await waits for the new answer.
     */
    private final List<Object> result = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Single quotes keep the JSON readable in Java source; replace turns them into double
        // quotes before the server parses them.
        server = TestServer.start(("'unit/status': {'UNIT_RV': {'active': true, 'live': true}}, 'video/load': "
                + "{'networks': [{'name': 'demo', 'serverParameters': {}}], 'unitInfo': {'UNIT_RV': {'demo': {}}}}").replace('\'', '"'));
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        server.stop();
    }

    private void unitStatus(String unitId) throws InterruptedException {
        result.clear();
        // The callback adds exactly two entries, so result.get(0) is the error and result.get(1)
        // is the status.
        AdiscopeSdk.getUnitStatus(unitId, (error, status) -> result.addAll(Arrays.asList(error, status)));
        TestServer.await(() -> !result.isEmpty());
    }

    @Test
    public void initializeFromTheManifestTakesEffectAlone() throws Exception {
        // Only the first call counts: the later ids and tag change neither the media id nor the
        // empty callback tag, and the status query still succeeds.
        AdiscopeSdk.initialize(activity);
        AdiscopeSdk.initialize(activity, "media-other", "secret-other");
        AdiscopeSdk.initialize(activity, "media-other", "secret-other", "tag");

        assertEquals("media-h5", SdkManager.getInstance().getMediaId());
        assertEquals("", SdkManager.getInstance().getCallbackTag());
        unitStatus("UNIT_RV");
        assertNull(result.get(0));
    }

    @Test
    public void initializeWithCallbackTagSendsItsOwnSecret() throws Exception {
        // The first call wins here too, so the wrong secret given with the tag stays in effect and
        // the server refuses the query.
        AdiscopeSdk.initialize(activity, "media-h5", "secret-wrong", "tag");
        AdiscopeSdk.initialize(activity);

        assertEquals("tag", SdkManager.getInstance().getCallbackTag());
        unitStatus("UNIT_RV");
        assertEquals(Arrays.asList(AdiscopeError.INVALID_REQUEST, null), result);
    }

    @Test
    public void unitStatusFromTheServerOrAnError() throws Exception {
        AdiscopeSdk.initialize(activity, "media-h5", "secret-h5");

        unitStatus("UNIT_RV");
        assertNull(result.get(0));
        assertTrue(((UnitStatus) result.get(1)).isLive());
        // An unknown unit and a stopped server give different errors, and both give a null status.
        unitStatus("UNIT_UNKNOWN");
        assertEquals(Arrays.asList(AdiscopeError.INVALID_REQUEST, null), result);
        server.stop();
        unitStatus("UNIT_RV");
        assertEquals(Arrays.asList(AdiscopeError.NETWORK_ERROR, null), result);
    }

    @Test
    public void userIdOfUpTo32CharactersReachesTheNetworks() throws Exception {
        AdiscopeSdk.initialize(activity);
        RewardedVideoAd ad = AdiscopeSdk.getRewardedVideoAdInstance(activity);
        ad.load("UNIT_RV");
        TestServer.await(() -> ad.isLoaded("UNIT_RV"));
        // Exactly 32 characters, the longest id accepted; one more character throws and leaves the
        // stored id unchanged.
        String id = "user-0123456789-0123456789-01234";

        AdiscopeSdk.setUserId(id);
        assertEquals(id, SdkManager.getInstance().getUserId());
        // The demo network logs each user id it receives, which shows the id reached a network
        // that was already loaded.
        assertTrue(ShadowLog.getLogsForTag("StandIn").stream().anyMatch(l -> l.msg.equals("demo network: user " + id)));
        try {
            AdiscopeSdk.setUserId(id + "5");
            fail("33 characters taken");
        } catch (IllegalArgumentException expected) {
            assertEquals(id, SdkManager.getInstance().getUserId());
        }
        // Null is accepted and leaves an empty encoded id.
        AdiscopeSdk.setUserId(null);
        assertEquals("", SdkManager.getInstance().getEncodedUserId());
    }
}
