/*
 * Returns the SDK version, a constant string.
 */
package com.fendabex.adiscope.core.util;

/**
 * Facts about the SDK itself.
 */
public class AppUtils {
    private static final String SDK_VERSION = "1.0.0";

    public static String getSdkVersion() {
        return SDK_VERSION;
    }
}
