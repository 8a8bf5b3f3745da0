/*
 * Exercises cross promotion through AdiScope's static calls against a TestServer that holds
 * cross/init, cross/moreGames, cross/fullScreen and cross/ending sections. Results are read from
 * scripts logged under the bridge's tag and from the tracking posts the server received. start
 * launches AppActivity with a launcher entry for "com.example.installed" registered, then calls
 * AdiScope.init, so that package counts as installed. Popups report onOpened(n) and
 * onClosed(n,reason), with n 1 for more games, 2 for full screen and 3 for ending; failures report
 * onFailedToShow(n,code).
 */
package com.zalsavik.h5.AdiScope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.widget.GridView;

import adiscope.server.AdiscopeServer;

import com.fendabex.adiscope.TestServer;
import com.fendabex.adiscope.core.model.cross.DisplayAd;
import com.fendabex.adiscope.core.util.CommonUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

/** Cross promotion through the bridge, as the game's JS calls it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdiScopeTest {
    /**
     * A local file URL, so images load without a network; every ad and the init image point at it.
     */
    private static final String IMG = "file://" + new File("start/cross-banner.png").getAbsolutePath();
    /**
     * More games holds ad 1 (installed, priority 2), ad 2 (priority 1) and ad 3 (horizontal image
     * only); full screen holds ad 10 (installed, priority 1), ad 12 (priority 3) and ad 11
     * (priority 2); ending holds the single ad 20.
     */
    private static final String DATA = data(
            "{\"displayAdList\": [" + ad(1, 2, "com.example.installed", "vertical") + ", " + ad(2, 1, "", "vertical")
                    + ", " + ad(3, 0, "", "horizontal") + "]}",
            "{\"displayAdList\": [" + ad(10, 1, "com.example.installed", "vertical") + ", " + ad(12, 3, "com.example.c", "vertical")
                    + ", " + ad(11, 2, "com.example.b", "vertical") + "]}",
            "{\"displayAd\": " + ad(20, 0, "", "vertical") + "}");

    private ActivityController<AppActivity> controller;
    private AdiscopeServer server;

    /** An ad as the server sends it; its source media id is its item id, so tracking tells ads apart. */
    private static String ad(int id, int priority, String packageId, String imageOrientation) {
        // The key is built as orientation plus "ImageUrl", so "vertical" gives verticalImageUrl;
        // the id fills the title, the referrer r<id>, the link path and sourceMediaId.
        return String.format("{\"itemId\": %d, \"title\": \"ad %d\", \"priority\": %d, \"packageId\": \"%s\", \"referrer\": \"r%d\","
                + " \"link\": \"https://example.com/%d\", \"storeType\": \"GP\", \"adType\": \"T\", \"sourceMediaId\": %d,"
                + " \"%sImageUrl\": \"%s\"}", id, id, priority, packageId, id, id, id, imageOrientation, IMG);
    }

    private static String data(String moreGames, String fullScreen, String ending) {
        // Sections are joined as bare key-value pairs for TestServer.start, with no quote
        // swapping, unlike the rewarded video test.
        return "\"cross/init\": {\"images\": [{\"verticalImageUrl\": \"" + IMG + "\"}]}, \"cross/moreGames\": " + moreGames
                + ", \"cross/fullScreen\": " + fullScreen + ", \"cross/ending\": " + ending;
    }

    /** The server with the data, the app running with one installed app to launch, the bridge's init. */
    private AppActivity start(String data) throws Exception {
        server = TestServer.start(data);
        return launch();
    }

    private AppActivity launch() {
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        ResolveInfo installed = new ResolveInfo();
        installed.activityInfo = new ActivityInfo();
        installed.activityInfo.packageName = "com.example.installed";
        installed.activityInfo.name = "Main";
        // With a launcher activity resolvable for the package, the SDK treats ads for it as
        // installed, and a click on such an ad launches the app.
        shadowOf(controller.get().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.installed"), installed);
        AdiScope.init("media-h5", "secret-h5", "tracking-1");
        return controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        server.stop();
        // the image loader, set up once per app, would keep this test's app (and its cache) for the next
        ImageLoader.getInstance().destroy();
    }

    /** What reached the JS side, without the common prefix. */
    private static List<String> js() {
        return ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG).stream()
                .map(item -> item.msg.substring(item.msg.indexOf("H5.AdiScope."))).collect(Collectors.toList());
    }

    private static void awaitJs(String msg) throws InterruptedException {
        TestServer.await(() -> js().contains("H5.AdiScope." + msg));
    }

    private static int id(String name) {
        AppActivity activity = (AppActivity) AppActivity.getContext();
        // Ids are looked up by name at run time in the app's package.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private static View view(String idName) {
        // Only the most recently shown dialog is searched.
        return ShadowDialog.getLatestDialog().findViewById(id(idName));
    }

    private boolean tracked(String event, int ad, boolean shouldInstall) {
        // Example: an impression of ad 11 must appear as id "gp_media-h5_GP_T_11", eventName IMP,
        // shouldInstall false and sourceMediaId 11.
        return server.getReceived().contains("cross/track {\"trackingInfo\":\"tracking-1\",\"id\":\"gp_media-h5_GP_T_" + ad
                + "\",\"eventName\":\"" + event + "\",\"shouldInstall\":" + shouldInstall + ",\"sourceMediaId\":" + ad + "}");
    }

    @Test
    public void initSucceedsAndPreloadsTheBannersIfAnyOrFailsWithTheServerDown() throws Exception {
        start(DATA);
        awaitJs("onInitializationSucceeded()");
        // A successful init stores the init image in the ImageLoader disk cache.
        TestServer.await(() -> DiskCacheUtils.findInCache(IMG, ImageLoader.getInstance().getDiskCache()) != null);

        controller.pause().stop().destroy();
        server.stop();
        // The server is started and stopped at once, so launch finds nothing listening and gets
        // code 5, while tearDown still has a server to stop.
        server = TestServer.start("");
        server.stop();
        launch();
        awaitJs("onInitializationFailed(5)");

        controller.pause().stop().destroy();
        server = TestServer.start("\"cross/init\": {}");
        launch();
        // An init section without images still succeeds; ShadowLog keeps the first launch's entry,
        // so two successes are expected.
        TestServer.await(() -> js().stream().filter("H5.AdiScope.onInitializationSucceeded()"::equals).count() == 2);
    }

    @Test
    public void moreGamesListsTheAdsWithAnImageForTheOrientationByPriorityAndCloses() throws Exception {
        AppActivity activity = start(DATA);
        AdiScope.showMoreGames();
        awaitJs("onOpened(1)");
        // The screen is held in portrait while the list is open and released to UNSPECIFIED on
        // close.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        GridView grid = (GridView) view("gv_game");
        // Ad 3 has no vertical image and is left out; the rest are ordered by ascending priority,
        // ad 2 (priority 1) before ad 1 (priority 2), and the installed ad 1 is still listed.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(2, ((DisplayAd) grid.getAdapter().getItem(0)).getItemId());
        assertEquals(1, ((DisplayAd) grid.getAdapter().getItem(1)).getItemId());

        view("ib_close").performClick();
        awaitJs("onClosed(1,0)");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }

    @Test
    @Config(qualifiers = "land")
    public void inLandscapeMoreGamesKeepsTheAdsWithALandscapeImageLocksTheScreenAndOutlivesARecreation() throws Exception {
        AppActivity activity = start(DATA);
        // With the land qualifier and a 90 degree rotation the screen is locked to landscape, and
        // only ad 3 has a horizontal image.
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        AdiScope.showMoreGames();
        awaitJs("onOpened(1)");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        GridView grid = (GridView) view("gv_game");
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(3, ((DisplayAd) grid.getAdapter().getItem(0)).getItemId());

        Configuration portrait = new Configuration(activity.getResources().getConfiguration());
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        // After the change to portrait, the dialog is still showing and no new script is sent,
        // since the two entries are the init success and onOpened.
        controller.configurationChange(portrait);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, js().size());
        view("ib_close").performClick();
        awaitJs("onClosed(1,0)");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }

    @Test
    public void fullScreenShowsTheFirstAdNeitherInstalledNorHiddenTodayAndTracksIt() throws Exception {
        AppActivity activity = start(DATA);
        Calendar today = Calendar.getInstance();
        today.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE), 0, 0, 0);
        today.set(Calendar.MILLISECOND, 0);
        // ad 11 was hidden yesterday: it shows again today, its entry dropped
        CommonUtils.setStringPref(activity, "SHARED_BANNER_TODAY_HIDE", "{\"11\":" + today.getTimeInMillis() + "}");
        AdiScope.showFullScreenPopup();
        awaitJs("onOpened(2)");
        TestServer.await(() -> tracked("IMP", 11, false));
        // Once ad 11's entry is dropped, the stored map is left empty.
        assertEquals("{}", CommonUtils.getStringPref(activity, "SHARED_BANNER_TODAY_HIDE"));
        Fragment popup = activity.getFragmentManager().findFragmentByTag("FullScreenPopupDialog");
        // The popup's view becomes visible only after its banner image loads, so this is awaited.
        TestServer.await(() -> popup.getView().getVisibility() == View.VISIBLE);

        // Ad 10 is installed and skipped, so ad 11 (priority 2) shows before ad 12 (priority 3);
        // "do not show" closes with reason 0 and hides ad 11 for today.
        view("ib_do_not_show").performClick();
        awaitJs("onClosed(2,0)");
        AdiScope.showFullScreenPopup();
        TestServer.await(() -> tracked("IMP", 12, false));
        view("ib_do_not_show").performClick();
        TestServer.await(() -> js().stream().filter("H5.AdiScope.onClosed(2,0)"::equals).count() == 2);
        AdiScope.showFullScreenPopup();
        // With ad 11 and then ad 12 hidden, no candidate is left, and the result is no fill, code
        // 6.
        awaitJs("onFailedToShow(2,6)");
    }

    @Test
    public void endingPopupClosesOnStayOrLeaveAndIgnoresAShowWhileOpen() throws Exception {
        start(DATA);
        AdiScope.showEndingPopup();
        // The second call made while the first popup is opening is ignored: the three scripts are
        // the init success, one onOpened and one onClosed.
        AdiScope.showEndingPopup();
        awaitJs("onOpened(3)");
        TestServer.await(() -> tracked("IMP", 20, false));
        view("ib_stay").performClick();
        awaitJs("onClosed(3,0)");
        assertEquals(3, js().size());

        AdiScope.showEndingPopup();
        // The fourth script is the new onOpened.
        TestServer.await(() -> js().size() == 4);
        view("ib_leave").performClick();
        // Leave closes with reason 1, stay with reason 0.
        awaitJs("onClosed(3,1)");
    }

    @Test
    public void anAdClickLaunchesTheInstalledAppElseTheStoreElseTheLinkAndIsTracked() throws Exception {
        AppActivity activity = start(DATA);
        AdiScope.showMoreGames();
        awaitJs("onOpened(1)");
        GridView grid = (GridView) view("gv_game");
        // Grid item 1 is ad 1, the installed package, so the click launches that app, and the
        // click is tracked with shouldInstall false.
        grid.getAdapter().getView(1, null, grid).findViewById(id("ib_go")).performClick();
        awaitJs("onLeftApplication(1)");
        assertEquals("com.example.installed", shadowOf(activity).getNextStartedActivity().getPackage());
        TestServer.await(() -> tracked("CLICK", 1, false));
        view("ib_close").performClick();
        awaitJs("onClosed(1,0)");

        AdiScope.showFullScreenPopup();
        awaitJs("onOpened(2)");
        view("iv_banner").performClick();
        awaitJs("onLeftApplication(2)");
        // Ad 11's package com.example.b is not installed, so a market URI with its referrer opens
        // and the click is tracked with shouldInstall true.
        assertEquals("market://details?id=com.example.b&referrer=r11", shadowOf(activity).getNextStartedActivity().getDataString());
        TestServer.await(() -> tracked("CLICK", 11, true));
        view("ib_close").performClick();
        awaitJs("onClosed(2,0)");

        AdiScope.showEndingPopup();
        awaitJs("onOpened(3)");
        view("iv_banner").performClick();
        awaitJs("onLeftApplication(3)");
        // Ad 20 has an empty package, so its link opens directly.
        assertEquals("https://example.com/20", shadowOf(activity).getNextStartedActivity().getDataString());
        TestServer.await(() -> tracked("CLICK", 20, false));
        view("ib_stay").performClick();
        awaitJs("onClosed(3,0)");

        // no store app: the link opens instead
        shadowOf(activity.getApplication()).checkActivities(true);
        // With activity checking on, only registered intents resolve, so the market URI fails and
        // the browser registered for ad 11's link takes it, tracked with shouldInstall false.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/11")), browser);
        AdiScope.showFullScreenPopup();
        TestServer.await(() -> js().stream().filter("H5.AdiScope.onOpened(2)"::equals).count() == 2);
        view("iv_banner").performClick();
        assertEquals("https://example.com/11", shadowOf(activity).getNextStartedActivity().getDataString());
        TestServer.await(() -> tracked("CLICK", 11, false));
    }

    @Test
    public void showsFailWithNoFillOnNoAdsInternalErrorOnAServerErrorAndNetworkErrorWithTheServerDown() throws Exception {
        // An empty list gives no fill (6), HTTP 500 gives internal error (0), and an ending ad
        // with only a horizontal image gives no fill in portrait.
        start(data("{\"displayAdList\": []}", "{\"httpStatus\": 500}", "{\"displayAd\": " + ad(20, 0, "", "horizontal") + "}"));
        AdiScope.showMoreGames();
        awaitJs("onFailedToShow(1,6)");
        AdiScope.showFullScreenPopup();
        awaitJs("onFailedToShow(2,0)");
        AdiScope.showEndingPopup();
        awaitJs("onFailedToShow(3,6)");
        server.stop();
        AdiScope.showEndingPopup();
        // With the server stopped, the ending popup fails with network error code 5.
        awaitJs("onFailedToShow(3,5)");
        // None of the failed shows created a dialog.
        assertTrue(ShadowDialog.getLatestDialog() == null);
    }

    @Test
    public void aPopupWhoseBannerFailsToLoadCloses() throws Exception {
        // The banner URL points at a missing file, so the popup opens and then closes by itself
        // with reason 0.
        start(data("{}", "{}", "{\"displayAd\": " + ad(20, 0, "", "vertical").replace(IMG, IMG + ".gone") + "}"));
        AdiScope.showEndingPopup();
        awaitJs("onOpened(3)");
        awaitJs("onClosed(3,0)");
    }
}
