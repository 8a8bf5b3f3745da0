/*
 * Replacement for Firebase Dynamic Links (a server, not to be had here). A short link is a short
 * path on the link's domain, taken from a checksum of the long link and remembered for the life of
 * the process; getDynamicLink reads an intent's data, a long link or a remembered short one, and
 * gives its deep link (no data when the intent has none).
 */
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;

public class FirebaseDynamicLinks {
    private static FirebaseDynamicLinks instance;
    private final Map<String, Uri> shortLinks = new HashMap<>();

    public static synchronized FirebaseDynamicLinks getInstance() {
        if (instance == null) {
            instance = new FirebaseDynamicLinks();
        }
        return instance;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder(this);
    }

    /** Fails without a domain or a deep link. */
    synchronized Task<ShortDynamicLink> shorten(String domain, Uri longLink) {
        Task<ShortDynamicLink> task = new Task<>();
        if (domain == null || domain.isEmpty() || longLink.getQueryParameter("link") == null) {
            task.setException(new IllegalArgumentException("A short link needs a domain and a deep link: " + longLink));
            return task;
        }
        CRC32 crc = new CRC32();
        crc.update(longLink.toString().getBytes(StandardCharsets.UTF_8));
        Uri shortLink = new Uri.Builder().scheme("https").authority(domain).path(Long.toString(crc.getValue(), 36)).build();
        shortLinks.put(shortLink.toString(), longLink);
        Log.i("StandIn", "dynamic links: " + shortLink + " stands for " + longLink);
        task.setResult(new ShortDynamicLink(shortLink, shortLink.buildUpon().appendQueryParameter("d", "1").build()));
        return task;
    }

    public synchronized Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Task<PendingDynamicLinkData> task = new Task<>();
        Uri data = intent.getData();
        // Only short links made in this process are resolved, unlike Firebase Dynamic Links, whose
        // server resolves any short link of the domain.
        if (data != null && shortLinks.containsKey(data.toString())) {
            data = shortLinks.get(data.toString());
        }
        // An intent without data gives no link here, unlike Firebase Dynamic Links, which can also
        // give the link that led to the app's install.
        String deepLink = data != null && data.isHierarchical() ? data.getQueryParameter("link") : null;
        task.setResult(deepLink == null ? null : new PendingDynamicLinkData(Uri.parse(deepLink)));
        return task;
    }
}
