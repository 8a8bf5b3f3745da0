/*
 * Reports the active connection's kind from ConnectivityManager, as a string.
 */
package com.fendabex.adiscope.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's state as the server is told it.
 */
public class DeviceInfoUtils {
    /** The kind of the active connection ("wifi" or "mobile"), or the given default when none. */
    public static String getDeviceInfo(Context context, String defaultValue) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Having no active network and having one that is not connected both give defaultValue.
        if (info == null || !info.isConnected()) {
            return defaultValue;
        }
        // Any connected type other than Wi-Fi, such as ethernet, is reported as "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }
}
