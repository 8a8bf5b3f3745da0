/*
 * Checks AdMobWrapper's static API as the game's JS calls it. Each call should leave either a
 * script under the bridge's tag or an entry under the "StandIn" tag naming the ads SDK call it
 * reached. logs() reads these after running the main looper. setUp resets the singleton field by
 * reflection, so no banner or loaded ad carries over from an earlier test's activity. init adds
 * exactly one hidden banner to the activity's decor view, and most calls made before init send
 * nothing.
 */
package com.zalsavik.h5.AdMob;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdMobWrapperTest {
    private static final int MATCH = ViewGroup.LayoutParams.MATCH_PARENT;

    private ActivityController<AppActivity> controller;

    @Before
    public void setUp() throws Exception {
        // The wrapper is a singleton that outlives an activity: each test starts with a new one.
        Field instance = AdMobWrapper.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // The field is static, so set takes a null target, and the value null forces the next init
        // to build a new wrapper.
        instance.set(null, null);
        controller = Robolectric.buildActivity(AppActivity.class).setup();
    }

    @After
    public void tearDown() {
        // The activity goes through pause and stop before destroy, the same order the wrapper sees
        // in the app.
        controller.pause().stop().destroy();
    }

    /** The messages (without the require prefix) and stand-in records since the last call. */
    private static List<String> logs(String tag) {
        // idle runs the tasks the wrapper posted to the main looper, so their scripts are logged
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Entries beginning with "AdView" are skipped, so only the remaining messages are
            // compared.
            if (!item.msg.startsWith("AdView")) {
                out.add(item.msg.replace("var H5 = __require('H5.cocos'); H5.AdMob.", ""));
            }
        }
        // Clearing makes each call return only what arrived since the previous call, which is why
        // tests call js() just to discard output.
        ShadowLog.clear();
        return out;
    }

    private static List<String> js() {
        return logs(Cocos2dxJavascriptJavaBridge.TAG);
    }

    private AdView banner(int index) {
        // init appends the banner after the decor's existing children, so its index is the child
        // count taken before init.
        return (AdView) ((ViewGroup) controller.get().getWindow().getDecorView()).getChildAt(index);
    }

    @Test
    public void bannerIsAddedHiddenOnceThenStyledPlacedLoadedShownAndHidden() {
        ViewGroup decor = (ViewGroup) controller.get().getWindow().getDecorView();
        int children = decor.getChildCount();
        AdMobWrapper.init("app");
        // A second init, even with another app id, adds no second banner: the count grows by one
        // only.
        AdMobWrapper.init("app2");
        js();
        assertEquals(children + 1, decor.getChildCount());
        AdView banner = banner(children);
        assertEquals(View.GONE, banner.getVisibility());
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(MATCH, lp.width);
        // The default height is 50 dp in pixels, e.g. 50 at density 1.0 and 100 at density 2.0.
        assertEquals((int) (50 * controller.get().getResources().getDisplayMetrics().density), lp.height);

        AdMobWrapper.setBannerBackground("#ff0000");
        // Left and top become margins and 30 is used as the height unscaled, while a width of 0
        // leaves MATCH_PARENT, as asserted after the load.
        AdMobWrapper.setBannerRect(10, 20, 0, 30);
        assertFalse(AdMobWrapper.isLoadedBannerAd());
        AdMobWrapper.loadBannerAd("banner");
        assertEquals(asList("onBannerAdLoaded()"), js());
        assertTrue(AdMobWrapper.isLoadedBannerAd());
        assertEquals(Color.RED, ((ColorDrawable) banner.getBackground()).getColor());
        lp = (FrameLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(asList(10, 20, MATCH, 30), asList(lp.leftMargin, lp.topMargin, lp.width, lp.height));

        AdMobWrapper.showBannerAd();
        js();
        assertEquals(View.VISIBLE, banner.getVisibility());
        AdMobWrapper.hideBannerAd();
        js();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void interstitialFailsBeforeInitThenLoadsOpensAndCloses() {
        AdMobWrapper.loadAd("inter");
        // Before init, an interstitial load reports code -1 instead of doing nothing.
        assertEquals(asList("onAdFailedToLoad(-1)"), js());
        AdMobWrapper.init("app");
        AdMobWrapper.loadAd("inter");
        assertEquals(asList("onAdLoaded()"), js());
        assertTrue(AdMobWrapper.isLoadedAd());
        AdMobWrapper.showAd();
        // A show reports opened and closed, and afterwards nothing is loaded, so each show needs a
        // new load.
        assertEquals(asList("onAdOpened()", "onAdClosed()"), js());
        assertFalse(AdMobWrapper.isLoadedAd());
    }

    @Test
    public void rewardedVideoLoadsThenRewardsBeforeItCloses() {
        AdMobWrapper.init("app");
        AdMobWrapper.loadRewardedVideoAd("rewarded");
        assertEquals(asList("onRewardedVideoAdLoaded()"), js());
        assertTrue(AdMobWrapper.isLoadedRewardedVideoAd());
        AdMobWrapper.showRewardedVideoAd();
        // The reward reaches JS as a JSON string with type and amount, before the close.
        assertEquals(asList("onRewardedVideoAdOpened()", "onRewardedVideoStarted()",
                "onRewarded('{\"type\":\"coins\",\"amount\":10}')", "onRewardedVideoAdClosed()"), js());
        assertFalse(AdMobWrapper.isLoadedRewardedVideoAd());
    }

    @Test
    public void volumeAndMuteReachMobileAdsAndPauseAndResumeReachTheRewardedAd() {
        AdMobWrapper.init("app");
        AdMobWrapper.setAppVolume(0.5f);
        AdMobWrapper.setAppMuted(true);
        controller.pause().resume();
        // The pause and resume of the activity each reach the rewarded ad, after the volume and
        // mute calls made on MobileAds.
        assertEquals(asList("MobileAds initialize app", "MobileAds setAppVolume 0.5", "MobileAds setAppMuted true",
                "RewardedVideoAd pause", "RewardedVideoAd resume"), logs("StandIn"));
    }

    @Test
    public void failedLoadsSendTheErrorCodeAndLeaveNothingLoaded() {
        AdMobWrapper.init("app");
        // An empty unit id makes each ad type fail to load with code 1.
        AdMobWrapper.loadAd("");
        AdMobWrapper.loadRewardedVideoAd("");
        AdMobWrapper.loadBannerAd("");
        assertEquals(asList("onAdFailedToLoad(1)", "onRewardedVideoAdFailedToLoad(1)", "onBannerAdFailedToLoad(1)"), js());
        assertFalse(AdMobWrapper.isLoadedAd());
        assertFalse(AdMobWrapper.isLoadedRewardedVideoAd());
        assertFalse(AdMobWrapper.isLoadedBannerAd());
    }

    @Test
    public void beforeInitOnlyTheBannerColourIsKeptForInit() {
        int children = ((ViewGroup) controller.get().getWindow().getDecorView()).getChildCount();
        // Of the calls made before init, only the background colour has an effect: it is applied
        // to the banner that init creates, and the loads and shows send nothing.
        AdMobWrapper.setBannerBackground("#00ff00");
        AdMobWrapper.loadBannerAd("banner");
        AdMobWrapper.loadRewardedVideoAd("rewarded");
        AdMobWrapper.showRewardedVideoAd();
        AdMobWrapper.showAd();
        AdMobWrapper.showBannerAd();
        assertEquals(emptyList(), js());
        assertFalse(AdMobWrapper.isLoadedRewardedVideoAd());
        AdMobWrapper.init("app");
        js();
        assertEquals(Color.GREEN, ((ColorDrawable) banner(children).getBackground()).getColor());
    }

    @Test
    public void bannerLoadsOnceAndTheInterstitialKeepsItsFirstUnitId() {
        AdMobWrapper.init("app");
        AdMobWrapper.loadBannerAd("banner");
        // A second banner load is ignored and sends no script, while the interstitial's second
        // load still succeeds, so it keeps "inter".
        AdMobWrapper.loadBannerAd("");
        AdMobWrapper.loadAd("inter");
        AdMobWrapper.loadAd("");
        assertEquals(asList("onBannerAdLoaded()", "onAdLoaded()", "onAdLoaded()"), js());
    }
}
