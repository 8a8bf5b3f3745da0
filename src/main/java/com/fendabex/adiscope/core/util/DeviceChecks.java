/*
 * Static probes that report whether external storage is mounted and readable or writable, whether
 * any telephony identifier can be read, and whether the device holds any accounts.
 * PermissionChecker uses them to judge permissions for apps on the legacy permission model by
 * whether the guarded data can actually be reached. The phone and account probes catch every
 * exception and error, log it and return false.
 */
package com.fendabex.adiscope.core.util;

import android.accounts.AccountManager;
import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.File;

public class DeviceChecks {

    public static boolean isExternalStorageReadable() {

        // Any state other than MEDIA_MOUNTED, such as a read-only mount, fails here before the
        // directory is touched, and nothing is logged.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return false;
        }

        // The storage root must both exist and be readable by this process; either failure is
        // logged with the path and gives false.
        File file = new File(Environment.getExternalStorageDirectory().getPath());
        if (!file.exists()) {
            Logger.log("file not exists. file: " + file.getPath());
            return false;
        }

        if (!file.canRead()) {
            Logger.log("canRead returns false. file: " + file.getPath());
            return false;
        }

        return true;
    }

    public static boolean isExternalStorageWritable() {

        // Same sequence as the readable check, ending in canWrite instead of canRead, so a
        // read-only mount fails at the state test.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return false;
        }

        File file = new File(Environment.getExternalStorageDirectory().getPath());
        if (!file.exists()) {
            Logger.log("file not exists. file: " + file.getPath());
            return false;
        }

        if (!file.canWrite()) {
            Logger.log("canWrite returns false. file: " + file.getPath());
            return false;
        }

        return true;
    }

    public static boolean hasPhoneInfo(Context context) {

        // A null context, or a missing telephony service that leaves telephonyManager null, throws
        // inside this block and is caught below, giving false.
        try {
            TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                // devices without a phone radio are treated as having phone info
                Logger.log("PHONE_TYPE_NONE");
                return true;
            }

            // One non-null identifier is enough; false follows only when every getter returns null
            // or any getter throws.
            if (telephonyManager.getDeviceId() != null ||
                    telephonyManager.getSubscriberId() != null ||
                    telephonyManager.getSimSerialNumber() != null ||
                    telephonyManager.getLine1Number() != null ||
                    telephonyManager.getVoiceMailNumber() != null) {
                return true;
            } else {
                Logger.log("telephony manger's information not available");
            }
        } catch (Exception e) {
            Logger.log("exception", e);
        } catch (Throwable t) {
            Logger.log("throwable", t);
        }

        return false;
    }

    public static boolean hasAccounts(Context context) {

        try {
            AccountManager accountManager = AccountManager.get(context);
            // True with at least one account of any type; an empty list or any thrown failure
            // gives false.
            if (accountManager.getAccounts().length > 0) {
                return true;
            }
            else {
                Logger.log("number of accounts is zero");
            }

        } catch(Exception e) {
            Logger.log("exception", e);
        } catch (Throwable t) {
            Logger.log("throwable", t);
        }

        return false;
    }
}
