/*
 * Exercises DLinks. It builds a long dynamic link from its settings as URL query parameters and
 * asks for a short link whose answer reaches JS later. It also reads the parameters of a link the
 * activity was opened with and starts the invite flow. Each test clears the settings and then
 * initializes with a domain, a deep link, an Android package, a title, an empty fifth value and an
 * image.
 */
package com.zalsavik.h5.Firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zalsavik.h5.BridgeTest;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

public class DLinksTest extends BridgeTest {
    private static final String DL = "H5.Firebase.DLinks.";

    @Before
    public void setUp() {
        DLinks.Clear();
        // The deep link has its own query, c=1&f=k, which must come out percent-encoded inside
        // link=.
        DLinks.Initialize("l.example", "https://g.example/i?c=1&f=k", "com.a", "T", "", "https://g.example/p.png");
    }

    @Test
    public void longLinkHasTheSetParametersAndIosOnesOnlyWithABundleId() {
        DLinks.SetAosFallbackURL("https://f.example/");
        DLinks.SetIosMinVersion("1.2");
        DLinks.SetUtmCampaign("c");
        // Order is link, apn, amv (0 until set), afl, st, si, then utm_campaign; the empty fifth
        // Initialize value adds no parameter.
        assertEquals("https://l.example/?link=https%3A%2F%2Fg.example%2Fi%3Fc%3D1%26f%3Dk&apn=com.a&amv=0"
                + "&afl=https%3A%2F%2Ff.example%2F&st=T&si=https%3A%2F%2Fg.example%2Fp.png&utm_campaign=c",
                DLinks.GetLongDynamicLink());
        DLinks.SetIosBunddleID("com.i");
        DLinks.SetAosMinVersion(3);
        // The iOS keys ibi, ipbi and imv appear only once a bundle id is set, and the earlier
        // minimum version 1.2 is held until then; ibi and ipbi both take the bundle id.
        assertTrue(DLinks.GetLongDynamicLink().contains("&amv=3&afl=https%3A%2F%2Ff.example%2F&ibi=com.i&ipbi=com.i&imv=1.2&st=T"));
    }

    @Test
    public void clearEmptiesTheSettings() {
        DLinks.SetUtmSource("s");
        DLinks.SetIosBunddleID("com.i");
        DLinks.Clear();
        DLinks.Initialize("l.example", "https://g.example/", "com.a", "", "", "");
        // After Clear neither the utm source nor the iOS bundle id survives, and an empty title
        // and image add no st or si.
        assertEquals("https://l.example/?link=https%3A%2F%2Fg.example%2F&apn=com.a&amv=0", DLinks.GetLongDynamicLink());
    }

    @Test
    public void shortLinkArrivesLaterAndNeedsEveryInitializeValue() {
        assertTrue(DLinks.GetShortDynamicLink());
        // The short link comes back through onGetShortDynamicLink as the domain plus a
        // word-character path.
        assertTrue(js().get(0).matches(DL + "onGetShortDynamicLink\\('https://l\\.example/\\w+'\\)"));
        DLinks.Initialize("l.example", "https://g.example/", "com.a", "T", null, "");
        // A null Initialize value makes the long link null, and GetShortDynamicLink returns false
        // without sending anything; an empty domain still returns true but sends null.
        assertNull(DLinks.GetLongDynamicLink());
        assertFalse(DLinks.GetShortDynamicLink());
        DLinks.Initialize("", "https://g.example/", "com.a", "T", "", "");
        assertTrue(DLinks.GetShortDynamicLink());
        assertEquals(DL + "onGetShortDynamicLink(null)", js().get(1));
    }

    @Test
    public void receivedLinkSendsItsParametersOrNull() {
        DLinks.ReceivedFirebaseDynamicLinks();
        DLinks.GetShortDynamicLink();
        // Pulls the quoted short link out of the second message so the next activity can be opened
        // with it.
        String shortLink = js().get(1).replaceAll(".*'(.*)'.*", "$1");
        controller.pause().stop().destroy();
        // The new activity's VIEW intent carries the short link, and the second
        // ReceivedFirebaseDynamicLinks call reads that link.
        controller = Robolectric.buildActivity(AppActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(shortLink))).setup();
        DLinks.ReceivedFirebaseDynamicLinks();
        assertEquals(List.of(DL + "onReceivedFirebaseDynamicLinks(null)", js().get(1),
                DL + "onReceivedFirebaseDynamicLinks('{\"c\":\"1\",\"f\":\"k\",\"longlink\":\"https:\\\\/\\\\/g.example\\\\/i?c=1&f=k\"}')"), js());
    }

    @Test
    public void testBuildsBothLinks() {
        DLinks.Test();
        // Test sends a short link on its own domain, not the one passed to Initialize.
        assertTrue(js().get(0).startsWith(DL + "onGetShortDynamicLink('https://links.example/"));
    }

    @Test
    public void inviteStartsForResultAndItsResultReachesJs() {
        DLinks.InviteSMSorEmail("Join", "Play", "https://g.example/", "https://g.example/p.png", "Go");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The invite is started for result with request code 120, and the message is carried as
        // the message extra.
        assertEquals(120, started.requestCode);
        assertEquals("Play", started.intent.getExtras().getCharSequence("message").toString());
        Intent ids = new Intent().putExtra("com.google.android.gms.appinvite.RESULT_INVITATION_IDS", new String[] {"id1"});
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, ids);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        // Only results sent to the started intent reach JS, as the result code (-1 for RESULT_OK,
        // 0 for cancelled); calling the handler directly with request code 7 sends nothing.
        DLinks.ResultInviteSMSorEmail(7, Activity.RESULT_OK, ids);
        assertEquals(List.of(DL + "onInviteSMSorEmail(-1)", DL + "onInviteSMSorEmail(0)"), js());
        // Each invitation id in a successful result is logged under the H5 DynamicLinks tag.
        assertTrue(ShadowLog.getLogsForTag("H5 DynamicLinks").stream().anyMatch(l -> l.msg.endsWith("sent invitation id1")));
    }
}
