/*
 * Decides whether every listed permission is usable. Below API 23 it reports true without
 * checking; from API 23 on, apps targeting API 22 or lower are judged by DeviceChecks probes of
 * the guarded resource, and others by checkSelfPermission.
 */
package com.fendabex.adiscope.core.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionChecker {

    public static boolean hasPermissions(Context context, String[] permissions) {

        // Runtime permission grants exist only from API 23, so on older systems the method falls
        // through to true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;

            if (targetSdkVersion <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                // Stops at the first failing permission; an empty array passes.
                for (String permission : permissions) {
                    if (!hasPermission(context, permission)) {
                        return false;
                    }
                }
            }
            else {
                for (String permission : permissions) {
                    if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    private static boolean hasPermission(Context context, String permission) {

        // Only these four permissions have probes; any other permission name is treated as granted
        // by the return below.
        switch (permission) {
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                return DeviceChecks.isExternalStorageReadable();

            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return DeviceChecks.isExternalStorageWritable();

            case Manifest.permission.READ_PHONE_STATE:
                return DeviceChecks.hasPhoneInfo(context);

            case Manifest.permission.GET_ACCOUNTS:
                return DeviceChecks.hasAccounts(context);
        }

        return true;
    }
}
