/*
 * Checks the System bridges and a few others: device info sent to JS, the advertising id, store
 * and URL navigation, network change reports, installed-package lookup, the clipboard and an
 * AppsFlyer event.
 */
package com.zalsavik.h5.System;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.zalsavik.h5.AppsFlyer.AppsFlyer;
import com.zalsavik.h5.BridgeTest;
import com.zalsavik.h5.Firebase.Clipboard;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Collections;
import java.util.Map;

public class SystemBridgesTest extends BridgeTest {

    @Test
    public void deviceInfoReachesJs() {
        Device.isDeviceInfo();
        // os is "Android " plus the release string, and device is Build.MODEL.
        assertEquals("H5.System.Device.onDeviceInfo('{\"os\":\"Android "
                + Build.VERSION.RELEASE + "\",\"device\":\"" + Build.MODEL + "\"}')", js().get(0));
    }

    @Test
    public void adidIsStableAndEmptyWhenTrackingIsLimited() {
        String adid = Device.getAdid();
        assertFalse(adid.isEmpty());
        // getAdid returns the same non-empty id on repeated calls, and an empty string once
        // limit_ad_tracking is set in the advertising id preferences.
        assertEquals(adid, Device.getAdid());
        activity.getSharedPreferences(AdvertisingIdClient.PREFS, Context.MODE_PRIVATE).edit().putBoolean("limit_ad_tracking", true).commit();
        assertEquals("", Device.getAdid());
    }

    @Test
    public void toPlatformOpensTheStoreUrlAndIgnoresBadJson() {
        // Only the android member's url is opened, with ACTION_VIEW.
        Navigate.toPlatform("{\"android\":{\"url\":\"market://details?id=a.b\"}}");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("market://details?id=a.b", opened.getDataString());

        Navigate.toPlatform("{\"android\":");
        Navigate.toPlatform("{\"ios\":{\"url\":\"x\"}}");
        // Malformed JSON, and JSON with only an ios entry, open nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void toUrlOpensTheUrl() {
        Navigate.toURL("https://example.com/a", "A");
        assertEquals("https://example.com/a", shadowOf(activity).getNextStartedActivity().getDataString());
        // With activity checking on, a start must resolve to an activity; example.com/a has no
        // scheme and matches none, so toURL starts nothing.
        shadowOf(activity.getApplication()).checkActivities(true);
        Navigate.toURL("example.com/a", "A");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private void connectivity(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Builds a Wi-Fi NetworkInfo in the chosen state and broadcasts CONNECTIVITY_ACTION so
        // registered receivers run again.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true,
                on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void networkChangesReachJsOnlyAfterInit() {
        // Forces Network back to uninitialised, so the broadcast before init sends nothing.
        Network.isInitialize = false;
        connectivity(true);
        assertTrue(js().isEmpty());
        assertTrue(Network.init());
        connectivity(false);
        // After init only the change is sent, as onConnected(false), and isConnected follows it.
        assertEquals(Collections.singletonList("H5.System.Network.onConnected(false)"), js());
        assertFalse(Network.isConnected);
    }

    @Test
    public void installedPackagesAreListedAndLookedUp() {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.app";
        other.applicationInfo = new android.content.pm.ApplicationInfo();
        other.applicationInfo.packageName = "com.other.app";
        shadowOf(activity.getPackageManager()).installPackage(other);

        String json = Package.getInstalledApplication();
        // The JSON array lists both the installed package and the app's own package.
        assertTrue(json, json.startsWith("[") && json.contains("\"com.other.app\"") && json.contains("\"" + activity.getPackageName() + "\""));
        assertTrue(Package.getInstallerPackageName("com.other.app"));
        // getInstallerPackageName returns true for an installed package and false for an unknown
        // one.
        assertFalse(Package.getInstallerPackageName("com.missing.app"));
    }

    @Test
    public void clipboardHoldsTheTextOnceTheUiThreadRuns() {
        assertEquals("", Clipboard.GetClipboardText());
        // A read before any set gives an empty string, and the set returns its text; the text is
        // read back only after js() has been called.
        assertEquals("code-1", Clipboard.SetClipboardText("code-1", "Copied"));
        js();
        assertEquals("code-1", Clipboard.GetClipboardText());
    }

    @Test
    public void appsFlyerGetsTheEventWithItsValues() {
        AppsFlyer.trackEvent("level_up", "{\"level\":3}");
        Map.Entry<String, Map<String, Object>> event = AppsFlyerLib.getInstance().events.get(AppsFlyerLib.getInstance().events.size() - 1);
        assertEquals("level_up", event.getKey());
        // The level arrives as the double 3.0, not the int 3.
        assertEquals(3.0, event.getValue().get("level"));
    }
}
