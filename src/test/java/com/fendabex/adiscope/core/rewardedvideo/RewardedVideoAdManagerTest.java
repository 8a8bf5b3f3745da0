/*
 * Drives the rewarded video ad through the SDK against a local test server and checks the exact
 * order of listener callbacks. The server is started per case from JSON sections keyed by
 * endpoint. start replaces any earlier server, initializes the SDK on the activity and installs a
 * listener that records each callback as one string in heard. expect waits until enough strings
 * have arrived, compares them in order and empties heard for the next step. Every test must call
 * start before tearDown runs, because tearDown stops server.
 */
package com.fendabex.adiscope.core.rewardedvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import adiscope.server.AdiscopeServer;

import com.fendabex.adiscope.AdiscopeSdk;
import com.fendabex.adiscope.TestServer;
import com.fendabex.adiscope.core.offerwall.PermissionMgmtActivity;
import com.fendabex.adiscope.reward.RewardItem;
import com.fendabex.adiscope.reward.RewardedVideoAd;
import com.fendabex.adiscope.reward.RewardedVideoAdListener;

import org.cocos2dx.javascript.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RewardedVideoAdManagerTest {
    /**
     * The demo network asks for this permission in its serverParameters, and the permission test
     * grants the same one, so the intent extra and the grant must both match it.
     */
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private ActivityController<AppActivity> controller;
    private AdiscopeServer server;
    /**
     * Callbacks in arrival order, each written as the method name followed by its arguments
     * separated by spaces; start's listener adds to it and expect empties it.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so the SDK is initialized
        // on a running activity.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
    }

    @After
    public void tearDown() {
        controller.destroy();
        server.stop();
    }

    /** The server's video load section: the demo network, needing PHONE, and these units. */
    private static String load(String units) {
        // Example: load("'U1': {'demo': {}}") gives a video/load section listing the demo network
        // and unitInfo {'U1': {'demo': {}}}, with single quotes still in place for start to swap.
        return "'video/load': {'networks': [{'name': 'demo', 'serverParameters': {'permissions': '" + PHONE
                + "'}}], 'unitInfo': {" + units + "}}";
    }

    /** A server with these sections ('quotes' for "), the SDK initialized, its rewarded video heard. */
    private RewardedVideoAd start(String data, String secret) throws Exception {
        // loadAnswersMapToErrors calls start twice; the earlier server is stopped before a new one
        // is started.
        if (server != null) {
            server.stop();
        }
        // Every single quote becomes a double quote, so section text cannot carry an apostrophe.
        server = TestServer.start(data.replace('\'', '"'));
        AdiscopeSdk.initialize(controller.get(), "media-h5", secret);
        RewardedVideoAd ad = AdiscopeSdk.getRewardedVideoAdInstance(controller.get());
        // A dynamic proxy answers every listener method the same way, so any callback is recorded
        // without writing each method out.
        ad.setRewardedVideoAdListener((RewardedVideoAdListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {RewardedVideoAdListener.class}, (proxy, m, args) -> {
                    StringBuilder call = new StringBuilder(m.getName());
                    for (Object a : args == null ? new Object[0] : args) {
                        // A RewardItem is flattened to its type and amount, e.g. type coin and
                        // amount 100 give "onRewarded U1 coin 100"; other arguments use toString,
                        // so an error prints its name.
                        call.append(' ').append(a instanceof RewardItem ? ((RewardItem) a).getType() + " " + ((RewardItem) a).getAmount() : a);
                    }
                    heard.add(call.toString());
                    return null;
                }));
        return ad;
    }

    private void expect(String... calls) throws InterruptedException {
        // The wait ends as soon as the count reaches calls.length, and the list comparison then
        // fails on a different order or an extra entry.
        TestServer.await(() -> heard.size() >= calls.length);
        assertEquals(Arrays.asList(calls), heard);
        heard.clear();
    }

    @Test
    public void loadsAndShowsAfterThePermissionIsGranted() throws Exception {
        RewardedVideoAd ad = start(load("'U1': {'demo': {}}") + ", 'video/show': {'U1': {'active': true, 'live': true, "
                + "'token': 't1', 'rewardUnit': 'coin', 'rewardAmount': 100, 'networks': [{'name': 'demo', 'clientReward': true}]}}", "secret-h5");
        // The user id is carried into the reward request, where the server log shows it as
        // "u7|U1|media-h5".
        AdiscopeSdk.setUserId("u7");
        ad.load("U1");
        expect("onRewardedVideoAdLoaded");
        assertTrue(ad.isLoaded("U1"));
        // Because demo requires PHONE, show opens the permission screen first, and the ad plays
        // only after the grant below.
        assertTrue(ad.show());

        Activity app = controller.get();
        TestServer.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionMgmtActivity.class.getName(), asked.getComponent().getClassName());
        assertEquals(Arrays.asList(PHONE), asked.getStringArrayListExtra("Permission"));
        // The permission activity is built from the intent the SDK started, so it reads the same
        // "Permission" extra.
        Activity permissions = Robolectric.buildActivity(PermissionMgmtActivity.class, asked).setup().get();
        // The grant comes before onRequestPermissionsResult; the result value 0 is
        // PackageManager.PERMISSION_GRANTED.
        shadowOf(app.getApplication()).grantPermissions(PHONE);
        permissions.onRequestPermissionsResult(0, new String[] {PHONE}, new int[] {0});

        // With clientReward true on the demo network, the reward callback arrives between opened
        // and closed.
        expect("onRewardedVideoAdOpened U1", "onRewarded U1 coin 100", "onRewardedVideoAdClosed U1");
        // The reward request reaches the server after the callbacks, so it gets its own wait.
        TestServer.await(() -> server.getReceived().toString().contains("requestVideoReward"));
        String received = server.getReceived().toString();
        assertTrue(received, received.contains("video/report {\"unitId\":\"U1\",\"provider\":\"demo\"}"));
        assertTrue(received, received.contains("\"videoToken\":\"t1\",\"unitId\":\"U1\",\"userId\":\"u7|U1|media-h5\""));
    }

    @Test
    public void loadAnswersMapToErrors() throws Exception {
        String noNetworks = "'video/load': {'networks': [], 'unitInfo': {'U1': {}}}";
        // A wrong secret fails as INITIALIZE_ERROR even though the load section would otherwise
        // fail with a setting error.
        start(noNetworks, "wrong").load("U1");
        expect("onRewardedVideoAdFailedToLoad INITIALIZE_ERROR");

        RewardedVideoAd ad = start(noNetworks, "secret-h5");
        ad.load("U1");
        // With the right secret, an empty network list is reported as SERVER_SETTING_ERROR.
        expect("onRewardedVideoAdFailedToLoad SERVER_SETTING_ERROR");
        // Once the server is stopped, the same ad object's next load cannot connect and reports
        // NETWORK_ERROR.
        server.stop();
        ad.load("U1");
        expect("onRewardedVideoAdFailedToLoad NETWORK_ERROR");
    }

    @Test
    public void loadRejectsASecondLoadAndAnUnknownUnit() throws Exception {
        RewardedVideoAd ad = start(load("'U1': {'demo': {}}"), "secret-h5");
        ad.load("U1");
        // The second load for a unit whose first load is still running is rejected at once, so its
        // INTERNAL_ERROR comes before the first load's success.
        ad.load("U1");
        expect("onRewardedVideoAdFailedToLoad INTERNAL_ERROR", "onRewardedVideoAdLoaded");
        // U2 is missing from unitInfo, which gives INVALID_REQUEST.
        ad.load("U2");
        expect("onRewardedVideoAdFailedToLoad INVALID_REQUEST");
    }

    @Test
    public void showInfoMapsToErrors() throws Exception {
        // Each unit's show info starts from on and appends an override; OFF, for example, repeats
        // 'active' as false after on's true, and the expected errors assume the appended value is
        // the one used.
        String on = "'active': true, 'live': true, 'networks': [{'name': 'demo'}]";
        RewardedVideoAd ad = start(load("'OFF': {'demo': {}}, 'DARK': {'demo': {}}, 'CAP': {'demo': {}}, 'GONE': {'demo': {}}, 'NONE': {'demo': {}}")
                + ", 'video/show': {'OFF': {" + on + ", 'active': false}, 'DARK': {" + on + ", 'live': false}, "
                + "'CAP': {" + on + ", 'timeLimited': true}, 'GONE': {'active': true, 'live': true, 'networks': [{'name': 'other'}]}, "
                + "'NONE': {'httpStatus': 204}}", "secret-h5");
        // GONE's show info lists only network 'other', which loaded nothing, giving NO_FILL; NONE
        // answers HTTP 204, which is treated like an inactive unit.
        String[][] cases = {{"OFF", "SERVER_SETTING_ERROR"}, {"DARK", "SERVER_SETTING_ERROR"}, {"CAP", "TIME_LIMIT"}, {"GONE", "NO_FILL"},
                {"NONE", "SERVER_SETTING_ERROR"}};
        for (String[] c : cases) {
            ad.load(c[0]);
            expect("onRewardedVideoAdLoaded");
            // The return value is not checked; the failure arrives through the listener.
            ad.show();
            ad.load(c[0]);  // put off until the show ends
            // The failure carries the unit id and the error, and it comes before the deferred
            // load's success.
            expect("onRewardedVideoAdFailedToShow " + c[0] + " " + c[1], "onRewardedVideoAdLoaded");
        }
    }
}
