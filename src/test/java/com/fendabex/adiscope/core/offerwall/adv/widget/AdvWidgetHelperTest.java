/*
 * Tests the advanced offerwall helpers without a running offerwall: reward text formatting,
 * item-type and sticker icons, theme colours, landing flows for offerwall and sponsorship items,
 * image loading with its cache, the dialog launcher and the item screens. The landing tests start
 * the local server with an answer per key and initialize SdkManager for user1. dialogOf runs a
 * call, waits for a new AlertDialog, and returns its title and message joined by a bar, which maps
 * each server result to the dialog it produces.
 */
package com.fendabex.adiscope.core.offerwall.adv.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import adiscope.server.AdiscopeServer;

import com.fendabex.adiscope.TestServer;
import com.fendabex.adiscope.core.SdkManager;
import com.fendabex.adiscope.core.model.adv.AdvancedOfferwallItem;
import com.fendabex.adiscope.core.model.adv.CampaignDone;
import com.fendabex.adiscope.core.model.adv.SponsorshipItem;
import com.fendabex.adiscope.core.offerwall.adv.act.AdvancedOfferwallActivity;
import com.fendabex.adiscope.core.offerwall.adv.act.CommonActivity;
import com.fendabex.adiscope.core.util.CommonUtils;
import com.fendabex.adiscope.core.util.ResourceUtils;

import org.cocos2dx.javascript.AppActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AdvWidgetHelperTest {
    /**
     * Built at field initialization, so every test gets a fresh AppActivity whether or not it
     * starts a server.
     */
    private final ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
    private final AppActivity activity = controller.get();
    private AdiscopeServer server;

    @After
    public void tearDown() {
        controller.destroy();
        if (server != null) {
            server.stop();
        }
    }

    /** The server with the given data sections, the SDK initialized against it for user "user1". */
    AdiscopeServer start(String data, String secret) throws Exception {
        server = TestServer.start(data);
        // Calls SdkManager directly; the singleton reset in TestServer.start makes this the first
        // initialize.
        SdkManager.getInstance().initialize(activity, "media-h5", secret);
        // The user id becomes part of the userId parameter of every landing request.
        SdkManager.getInstance().setUserId("user1");
        return server;
    }

    static <T> T item(String json, Class<T> type) {
        return CommonUtils.getJsonConverter().fromJson(json, type);
    }

    /** Runs the call and waits for the dialog it shows: "title|message". */
    static String dialogOf(Runnable call) throws Exception {
        // Compared by identity: the wait ends only when a different dialog is the latest, so a
        // call that shows nothing fails after the await limit.
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        call.run();
        TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        return dialog.getTitle() + "|" + dialog.getMessage();
    }

    String text(String name) {
        return activity.getString(ResourceUtils.getStringId(activity, name));
    }

    static Object landingItem(String field) throws Exception {
        // Reads a private static field of AdvancedOfferwallActivity that holds the item whose
        // landing was opened.
        Field f = AdvancedOfferwallActivity.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    @Test
    public void rewardText() {
        // Digits are split into groups of four from the right, each higher group followed by its
        // unit character and the unit name coming last; 1234567890 gives 12, 3456 and 7890.
        assertEquals("12\uc5b53456\ub9cc7890P", AdvWidgetHelper.formatReward(1234567890, "P"));
        assertEquals("1\uc5b5", AdvWidgetHelper.formatReward(100000000, null));
        assertEquals("0", AdvWidgetHelper.formatReward(0, null));
        // 1000000010000 splits into 1, 0000, 0001 and 0000: zero groups vanish, leading zeros are
        // stripped, and an empty unit name adds nothing.
        assertEquals("1\uc8701\ub9cc", AdvWidgetHelper.formatReward(1000000010000L, ""));
        assertEquals("", AdvWidgetHelper.getRewardText((AdvancedOfferwallItem) null));
        // 50000 becomes 5 plus one unit character, followed by the item's rewardUnit P.
        assertEquals("5\ub9ccP", AdvWidgetHelper.getRewardText(item("{\"rewardAmount\":50000,\"rewardUnit\":\"P\"}", SponsorshipItem.class)));
    }

    @Test
    public void iconsAndThemes() {
        int install = ResourceUtils.getDrawableId(activity, "nps_ic_item_type_install");
        assertTrue(install != 0);
        // SP_CPE maps to the install icon; an unknown type, or null, gives 0.
        assertEquals(install, AdvWidgetHelper.getItemTypeIcon(activity, "SP_CPE"));
        assertEquals(ResourceUtils.getDrawableId(activity, "nps_ic_item_type_event_dark"), AdvWidgetHelper.getDarkItemTypeIcon(activity, "CPA"));
        assertEquals(0, AdvWidgetHelper.getItemTypeIcon(activity, "CPX"));
        assertEquals(0, AdvWidgetHelper.getDarkItemTypeIcon(activity, null));
        // Each sticker number picks its own icon: 3 gives the deadline sticker and 4 gives none.
        assertEquals(ResourceUtils.getDrawableId(activity, "nps_ic_sticker_deadline"), AdvWidgetHelper.getDarkStickerIcon(activity, 3));
        assertEquals(ResourceUtils.getDrawableId(activity, "nps_ic_sticker_success_2"), AdvWidgetHelper.getStickerIcon(activity, 2));
        assertEquals(0, AdvWidgetHelper.getStickerIcon(activity, 4));

        // Only the upper-case name switches the theme: RED yields the red resources, while
        // lower-case red yields blue ones.
        ThemeManager.setTheme("RED");
        assertEquals(0xFFD93A3A, ThemeManager.getBaseColor(activity));
        assertEquals(ResourceUtils.getDrawableId(activity, "theme_red_bg_bottom_round_r_btn"), ThemeManager.getBottomRoundRButtonBackground(activity));
        ThemeManager.setTheme("red");
        assertEquals(0xFF1E6FD9, ThemeManager.getThemeColor(activity, "_base_color"));
        assertEquals(ResourceUtils.getDrawableId(activity, "theme_blue_bg_3state_btn"), ThemeManager.get3StateButtonBackground(activity));
    }

    @Test
    public void openOfferwallLanding() throws Exception {
        start("\"offerwall/landing/OK\": {\"result\": true, \"actionUrl\": \"https://example.com/land\"},"
                + "\"offerwall/landing/C4100\": {\"result\": false, \"code\": 4100}, \"offerwall/landing/C6000\": {\"result\": false, \"code\": 6000},"
                + "\"offerwall/landing/C6100\": {\"result\": false, \"code\": 6100}, \"offerwall/landing/C3100\": {\"result\": false, \"code\": 3100},"
                + "\"offerwall/landing/C1\": {\"result\": false, \"code\": 1}, \"offerwall/landing/BAD\": {\"httpStatus\": 500, \"error\": \"boom\"}", "secret-h5");
        final AdvancedOfferwallItem ok = item("{\"campaignKey\": \"OK\"}", AdvancedOfferwallItem.class);
        // The landing field is static, so an item left by another test is cleared first.
        AdvancedOfferwallActivity.clearLandingItem();

        // status 1 opens the URL but registers nothing; status 0 registers the item
        AdvWidgetHelper.openOfferwallLanding(activity, "UNIT", ok, 1);
        TestServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("https://example.com/land", shadowOf(activity).getNextStartedActivity().getDataString());
        assertNull(landingItem("landingOfferwallItem"));
        // The userId query parameter is the session user id and the unit, joined by a bar.
        String query = server.getReceived().stream().filter(r -> r.startsWith("offerwall/landing/OK ")).findFirst().get();
        assertEquals(SdkManager.getInstance().getUserIdWithSession() + "|UNIT", URLDecoder.decode(query.replaceAll(".*userId=([^&]*).*", "$1"), "UTF-8"));
        AdvWidgetHelper.openOfferwallLanding(activity, "UNIT", ok, 0);
        TestServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(ok, landingItem("landingOfferwallItem"));

        // Each failure code maps to its own dialog text; code 1, which is not listed, gets the
        // unknown-error text.
        String[][] cases = {{"C4100", "error6"}, {"C6000", "error1"}, {"C6100", "error2"}, {"C3100", "error5"}, {"C1", "unknown_error"}};
        for (String[] c : cases) {
            final AdvancedOfferwallItem item = item("{\"campaignKey\": \"" + c[0] + "\"}", AdvancedOfferwallItem.class);
            String dialog = dialogOf(() -> AdvWidgetHelper.openOfferwallLanding(activity, "UNIT", item, 0));
            assertTrue(c[0] + ": " + dialog, dialog.startsWith(text("nps_offerwall_dialog_" + c[1] + "_text1") + "|"));
        }
        final AdvancedOfferwallItem bad = item("{\"campaignKey\": \"BAD\"}", AdvancedOfferwallItem.class);
        assertEquals(text("nps_offerwall_dialog_unknown_error_text1") + "|" + text("nps_offerwall_dialog_unknown_error_text2")
                + "\nserver: {\"httpStatus\":500,\"error\":\"boom\"}", dialogOf(() -> AdvWidgetHelper.openOfferwallLanding(activity, "UNIT", bad, 0)));
        // With the server stopped the request fails outright, and the server-error dialog shows
        // instead.
        server.stop();
        assertTrue(dialogOf(() -> AdvWidgetHelper.openOfferwallLanding(activity, "UNIT", ok, 0))
                .startsWith(text("nps_offerwall_dialog_server_error_text1") + "|"));
    }

    @Test
    public void openSponsorshipLanding() throws Exception {
        StringBuilder data = new StringBuilder("\"sponsorship/validate/1\": {\"valid\": true}");
        // Codes 1001 to 1007 each answer invalid with that code, keyed by the item id.
        for (int code = 1001; code <= 1007; code++) {
            data.append(", \"sponsorship/validate/").append(code).append("\": {\"valid\": false, \"errorCode\": ").append(code).append("}");
        }
        start(data.toString(), "secret-h5");
        AdvancedOfferwallActivity.clearLandingItem();
        SponsorshipItem valid = item("{\"itemId\": 1, \"creativesId\": 7, \"landingUrl\": \"landing/1\"}", SponsorshipItem.class);
        Locale locale = Locale.getDefault();
        // The landing is opened under the Arabic default locale, and the assertion below still
        // expects plain digits in the URL; the locale is restored once the intent appears.
        Locale.setDefault(new Locale("ar"));
        AdvWidgetHelper.openSponsorshipLanding(activity, "UNIT", valid, 0);
        TestServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Locale.setDefault(locale);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        // A relative landing URL is resolved against the server URL and gets the media id, item
        // id, creative id and encoded user as query parameters.
        assertEquals(server.getUrl() + "landing/1?mediaId=media-h5&itemId=1&creativesId=7&userId=dXNlcjE%7C%7CUNIT", opened.getDataString());
        assertEquals(valid, landingItem("landingSponsorshipItem"));
        assertTrue(server.getReceived().stream().anyMatch(r -> r.startsWith("sponsorship/click ") && r.contains("\"itemId\":1")));

        String[] texts = {"other", "item_inactive", "item_expired", "item_depleted", "daily_item_depleted", "already_participated"};
        for (int code = 1001; code <= 1007; code++) {
            final SponsorshipItem item = item("{\"itemId\": " + code + ", \"landingUrl\": \"x\"}", SponsorshipItem.class);
            // Codes 1001 to 1006 index texts by code minus 1001; 1007 has no text, so its number
            // is shown.
            String expected = code < 1007 ? text("nps_offerwall_error_" + texts[code - 1001]) : "Unknown Error(1007)";
            assertEquals(expected + "|", dialogOf(() -> AdvWidgetHelper.openSponsorshipLanding(activity, "UNIT", item, 0)));
        }
    }

    @Test
    public void loadImageDownloadsOnceThenUsesTheCache() throws Exception {
        File file = File.createTempFile("icon", ".png");
        // Copies a bundled drawable to a temp file, so the image URL is a file URI.
        Files.copy(Paths.get("src/main/res/drawable/nps_ic_face.png"), file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        String url = file.toURI().toString();
        ImageView view = new ImageView(activity);
        final Bitmap[] loaded = new Bitmap[1];
        AdvWidgetHelper.loadImage(view, url, (v, bitmap) -> loaded[0] = bitmap);
        TestServer.await(() -> loaded[0] != null);
        assertNotNull(view.getDrawable());
        assertTrue(AdvancedOfferwallActivity.imageCache.get(url).length > 0);

        // With the file gone, the second load can only succeed from imageCache, which is keyed by
        // URL.
        assertTrue(file.delete());
        ImageView again = new ImageView(activity);
        AdvWidgetHelper.loadImage(again, url, null);
        assertNotNull(again.getDrawable());

        ImageView malformed = new ImageView(activity);
        malformed.setImageResource(ResourceUtils.getDrawableId(activity, "nps_ic_face"));
        android.graphics.drawable.Drawable before = malformed.getDrawable();
        // A string that is not a URL leaves the current drawable unchanged.
        AdvWidgetHelper.loadImage(malformed, "no url", null);
        assertEquals(before, malformed.getDrawable());
    }

    @Test
    public void createDialogForEachType() throws Exception {
        // Each entry pairs a dialog type with the resource name of its two texts.
        String[] types = {"1 server_error", "2 unknown_error", "10 error1", "11 error2", "12 error3", "13 error4", "20 ok1", "21 ok2", "22 ok3"};
        for (String type : types) {
            String[] t = type.split(" ");
            final int dialogType = Integer.parseInt(t[0]);
            assertEquals(type, text("nps_offerwall_dialog_" + t[1] + "_text1") + "|" + text("nps_offerwall_dialog_" + t[1] + "_text2"),
                    dialogOf(() -> OfferwallDialogLauncher.createDialog(activity, dialogType).show(activity.getFragmentManager(), "")));
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The last type, 22, has Inquiry and Back buttons.
        assertEquals("Inquiry|Back", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "|" + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        // Type 14 shows its title with no message; an unknown type shows neither, and its negative
        // button is hidden.
        assertEquals(text("nps_offerwall_dialog_error5_text1") + "|", dialogOf(() -> OfferwallDialogLauncher.createDialog(activity, 14).show(activity.getFragmentManager(), "")));
        assertEquals("|", dialogOf(() -> OfferwallDialogLauncher.createDialog(activity, 99).show(activity.getFragmentManager(), "")));
        assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    }

    /** The screen the launcher's intent opens: its title, its text, its button (or null). */
    ViewGroup screen() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Builds CommonActivity from the started intent and takes the first child of its content
        // view, whose children are the title, the text and the button.
        CommonActivity common = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        return (ViewGroup) ((ViewGroup) common.findViewById(android.R.id.content)).getChildAt(0);
    }

    static String texts(ViewGroup screen) {
        return ((TextView) screen.getChildAt(0)).getText() + "|" + ((TextView) screen.getChildAt(1)).getText();
    }

    @Test
    public void itemScreensOpenTheirLanding() throws Exception {
        start("\"offerwall/landing/OK\": {\"result\": true, \"actionUrl\": \"https://example.com/land\"},"
                + "\"sponsorship/validate/3\": {\"valid\": true}", "secret-h5");
        AdvancedOfferwallItem item = item("{\"campaignKey\": \"OK\", \"title\": \"Install\", \"rewardAmount\": 1500, \"rewardUnit\": \"P\"}", AdvancedOfferwallItem.class);
        // The offerwall item screen shows the title and reward, and its button runs the same
        // landing flow as openOfferwallLanding.
        OfferwallDialogLauncher.startOfferwallItemActivity(activity, 1, item, "UNIT");
        ViewGroup screen = screen();
        assertEquals("Install|1500P", texts(screen));
        screen.getChildAt(2).performClick();
        TestServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("https://example.com/land", shadowOf(activity).getNextStartedActivity().getDataString());

        SponsorshipItem sponsorship = item("{\"itemId\": 3, \"landingUrl\": \"landing/3\", \"title\": \"Visit\", \"rewardAmount\": 20000}", SponsorshipItem.class);
        OfferwallDialogLauncher.startSponsorshipActivity(activity, 1, sponsorship, "UNIT");
        screen = screen();
        // 20000 with no reward unit shows as 2 followed only by the unit character.
        assertEquals("Visit|2\ub9cc", texts(screen));
        screen.getChildAt(2).performClick();
        TestServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The item has no creativesId, so 0 is sent.
        assertEquals(server.getUrl() + "landing/3?mediaId=media-h5&itemId=3&creativesId=0&userId=dXNlcjE%7C%7CUNIT",
                shadowOf(activity).getNextStartedActivity().getDataString());

        OfferwallDialogLauncher.startCampaignDoneActivity(activity, item("{\"title\": \"Thanks\", \"message\": \"Answered\"}", CampaignDone.class));
        screen = screen();
        assertEquals("Thanks|Answered", texts(screen));
        // The campaign-done screen has only a title and a message, with no button.
        assertNull(screen.getChildAt(2));
    }
}
