/*
 * Drives the offerwall end to end. The data defines unit OW with two networks and a primary
 * network, ONE with a single network, and NONE with no networks, plus sponsorship items for OW and
 * ONE. show goes through the SDK's OfferwallAd and waits for the started intent; open grants the
 * account permission first, so the intent leads straight to OfferwallAdActivity, which is then
 * built from it. The tests read views by resource name and check layout, fragments, server
 * reports, the permission flow, rotation and the sponsorship pager.
 */
package com.fendabex.adiscope.core.offerwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendabex.adiscope.AdiscopeSdk;
import com.fendabex.adiscope.TestServer;
import com.fendabex.adiscope.mediation.demo.DemoOfferwallAdapter;

import adiscope.server.AdiscopeServer;

import org.cocos2dx.javascript.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class OfferwallTest {
    /** A second network (another adapter class). */
    public static class Other extends DemoOfferwallAdapter {
    }

    private static final String A = DemoOfferwallAdapter.class.getName(), B = Other.class.getName();
    /**
     * OW names b as primary, so its second tab opens first. ONE names x, which is not among its
     * networks, yet its only network still shows. Item 8 has no landing URL.
     */
    private static final String DATA = "\"offerwall/unit\": {"
            + "\"OW\": {\"title\": \"Coins\", \"bgColor\": \"#112233\", \"titleColor\": \"#FFEEDD\", \"primaryNetwork\": \"b\", \"networks\": ["
            + "{\"className\": \"" + A + "\", \"label\": \"pincrux\", \"initParams\": {\"pubKey\": \"pk\"}}, {\"className\": \"" + B + "\", \"label\": \"b\"}]},"
            + "\"ONE\": {\"title\": \"One\", \"primaryNetwork\": \"x\", \"networks\": [{\"className\": \"" + B + "\", \"label\": \"b\"}]},"
            + "\"NONE\": {\"title\": \"None\"}},"
            + "\"offerwall/sponsorship\": {\"OW\": {\"items\": [{\"itemId\": 7, \"creativesId\": 70, \"landingUrl\": \"https://example.com/7\"},"
            + "{\"itemId\": 8, \"creativesId\": 80}]}, \"ONE\": {\"items\": [{\"itemId\": 9}]}}";

    private AdiscopeServer server;
    private ActivityController<AppActivity> app;
    private ActivityController<OfferwallAdActivity> wall;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start(DATA);
        app = Robolectric.buildActivity(AppActivity.class).setup();
        // Initializes with the secret the server knows, so unit and sponsorship requests succeed.
        AdiscopeSdk.initialize(app.get(), "media-h5", "secret-h5");
    }

    @After
    public void tearDown() {
        if (wall != null) {
            wall.pause().stop().destroy();
        }
        app.pause().stop().destroy();
        server.stop();
    }

    private Intent show(String unit) throws Exception {
        AdiscopeSdk.getOfferwallAdInstance(app.get()).show(app.get(), unit);
        // The activity starts only after the server answers about the unit, hence the wait.
        TestServer.await(() -> shadowOf(app.get()).peekNextStartedActivity() != null);
        // getNextStartedActivity also removes the intent from the queue, so later checks see only
        // newer starts.
        return shadowOf(app.get()).getNextStartedActivity();
    }

    private OfferwallAdActivity open(String unit) throws Exception {
        // With the permission granted, show opens OfferwallAdActivity directly instead of the
        // permission screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        wall = Robolectric.buildActivity(OfferwallAdActivity.class, show(unit)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return wall.get();
    }

    private static View view(Activity a, String id) {
        return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
    }

    /**
     * Waits until every part is contained in some received request; different parts may match
     * different requests.
     */
    private void awaitServer(String... parts) throws Exception {
        TestServer.await(() -> {
            for (String part : parts) {
                if (server.getReceived().stream().noneMatch(r -> r.contains(part))) {
                    return false;
                }
            }
            return true;
        });
    }

    @Test
    public void showOpensTheUnitsOfferwall() throws Exception {
        OfferwallAdActivity a = open("OW");
        TextView title = (TextView) view(a, "nps_tv_title");
        assertEquals("Coins", title.getText().toString());
        // Colours from the data come back fully opaque: #FFEEDD reads as 0xFFFFEEDD.
        assertEquals(0xFFFFEEDD, title.getCurrentTextColor());
        assertEquals(0xFF112233, ((ColorDrawable) view(a, "nps_layout_title").getBackground()).getColor());
        assertEquals(View.VISIBLE, view(a, "nps_layout_sponsorship").getVisibility());
        // Two indicator dots, one for each of OW's sponsorship items.
        assertEquals(2, ((ViewGroup) view(a, "nps_pager_indicator")).getChildCount());
        ViewGroup tabs = (ViewGroup) view(a, "nps_layout_tab");
        assertEquals(View.VISIBLE, tabs.getVisibility());
        // The tab of the primary network b, the second one, starts selected, and A's fragment is
        // not created until its tab is clicked.
        assertTrue(tabs.getChildAt(1).isSelected() && !tabs.getChildAt(0).isSelected());
        assertTrue(a.getFragmentManager().findFragmentByTag(B).isVisible());
        assertNull(a.getFragmentManager().findFragmentByTag(A));
        assertEquals(View.GONE, view(a, "nps_layout_error_comment").getVisibility());
        // The view reports name the primary network and the first sponsorship item.
        awaitServer("offerwallView", "\"primaryNetwork\":\"b\"", "sponsorshipView", "\"itemId\":7");

        // Clicking the first tab adds A's fragment and hides B's rather than removing it.
        tabs.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.getFragmentManager().findFragmentByTag(A).isVisible());
        assertTrue(a.getFragmentManager().findFragmentByTag(B).isHidden());
        view(a, "nps_iv_close").performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void oneNetworkHasNoTabsAndNoNetworkShowsTheErrorComment() throws Exception {
        OfferwallAdActivity a = open("ONE");
        // With one network a gap view replaces the tab bar; with ONE's single item the indicator
        // is invisible but still takes its space.
        assertEquals(View.GONE, view(a, "nps_layout_tab").getVisibility());
        assertEquals(View.VISIBLE, view(a, "nps_layout_gap").getVisibility());
        assertTrue(a.getFragmentManager().findFragmentByTag(B).isVisible());
        assertEquals(View.INVISIBLE, view(a, "nps_pager_indicator").getVisibility());
        // Destroyed here so the second open can reuse the wall field; tearDown then destroys the
        // newer one.
        wall.pause().stop().destroy();

        a = open("NONE");
        // NONE has neither networks nor sponsorship data, so the error comment shows while both
        // areas are gone.
        assertEquals(View.VISIBLE, view(a, "nps_layout_error_comment").getVisibility());
        assertEquals(View.GONE, view(a, "nps_layout_sponsorship").getVisibility());
        assertEquals(View.GONE, view(a, "nps_layout_3rdparty_offerwall").getVisibility());
    }

    @Test
    public void missingPermissionsAreAskedForFirst() throws Exception {
        // Without GET_ACCOUNTS granted, show starts PermissionMgmtActivity instead of the
        // offerwall.
        Intent asking = show("OW");
        assertEquals(PermissionMgmtActivity.class.getName(), asking.getComponent().getClassName());
        Activity permissions = Robolectric.buildActivity(PermissionMgmtActivity.class, asking).setup().get();
        String[] asked = shadowOf(permissions).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.GET_ACCOUNTS, asked[0]);

        // A denial still proceeds: the offerwall starts with the unit id in its bundle extra.
        permissions.onRequestPermissionsResult(0, asked, new int[] {PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app.get()).getNextStartedActivity();
        assertEquals(OfferwallAdActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("OW", started.getBundleExtra("BUNDLE_BUNDLE_OFFERWALL").getString("BUNDLE_UNIT_ID"));

        // granted meanwhile: nothing to ask, the offerwall opens at once
        shadowOf(app.get()).clearNextStartedActivities();
        Intent again = show("OW");
        // Granting after show but before the permission screen is built makes that screen finish
        // at once and start the offerwall itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        assertTrue(Robolectric.buildActivity(PermissionMgmtActivity.class, again).setup().get().isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(OfferwallAdActivity.class.getName(), shadowOf(app.get()).getNextStartedActivity().getComponent().getClassName());
    }

    private View currentItem(OfferwallAdActivity a) {
        ViewPager pager = (ViewPager) view(a, "nps_pager_sponsor");
        // The cast holds because this adapter's item objects are the page views themselves.
        return (View) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }

    @Test
    public void sponsorshipClickOpensTheLandingOrRemovesTheItem() throws Exception {
        OfferwallAdActivity a = open("OW");
        // Item 7 has a landing URL, so the click opens it and the server receives a
        // sponsorship/click request for item 7 and a sponsorshipClick report.
        currentItem(a).performClick();
        assertEquals("https://example.com/7", shadowOf(a).getNextStartedActivity().getDataString());
        awaitServer("sponsorship/click {\"itemId\":7}", "sponsorshipClick");

        // From now on an intent no activity resolves fails to start; the click then shows an error
        // dialog and removes the item, leaving one, so the indicator hides.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        currentItem(a).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(View.INVISIBLE, view(a, "nps_pager_indicator").getVisibility());
        currentItem(a).performClick();
        // Removing the last item hides the whole sponsorship area.
        assertEquals(View.GONE, view(a, "nps_layout_sponsorship").getVisibility());
    }

    @Test
    public void rotationKeepsTheUnitAndItems() throws Exception {
        // Item 8 is removed before rotation; the recreated activity must keep the unit title,
        // network B and just one item.
        open("OW").showErrorAndRemoveItem(8, null, true);
        OfferwallAdActivity a = wall.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Coins", ((TextView) view(a, "nps_tv_title")).getText().toString());
        assertEquals(1, ((ViewGroup) view(a, "nps_pager_indicator")).getChildCount());
        assertTrue(a.getFragmentManager().findFragmentByTag(B).isVisible());
        currentItem(a).performClick();
        // The click report carries the unit and the creative of item 7, the only item left.
        awaitServer("\"unitId\":\"OW\",\"creativesId\":70", "sponsorship/click {\"itemId\":7}");
    }

    @Test
    public void unknownUnitOpensNothing() throws Exception {
        AdiscopeSdk.getOfferwallAdInstance(app.get()).show(app.get(), "NOPE");
        // An unknown unit is only logged, and no activity is started.
        TestServer.await(() -> ShadowLog.getLogsForTag("Adiscope").stream().anyMatch(l -> l.msg.startsWith("getOfferwallUnit fail")));
        assertNull(shadowOf(app.get()).getNextStartedActivity());
    }

    @Test
    public void slidesEveryFiveSecondsUntilDragged() throws Exception {
        OfferwallAdActivity a = open("OW");
        ViewPager pager = (ViewPager) view(a, "nps_pager_sponsor");
        int first = pager.getCurrentItem();
        // Just over five seconds allows one automatic slide, which also reports the view of item
        // 8.
        Thread.sleep(5300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(first + 1, pager.getCurrentItem());
        awaitServer("\"itemId\":8");

        long now = SystemClock.uptimeMillis();
        // A down event followed by a horizontal move counts as a drag, after which the pager stops
        // sliding on its own.
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 9, 5, 0));
        Thread.sleep(5300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(first + 1, pager.getCurrentItem());
    }
}
