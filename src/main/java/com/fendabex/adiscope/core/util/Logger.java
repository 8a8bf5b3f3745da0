/*
 * Forwards messages to android.util.Log under TAG, with one method per level.
 */
package com.fendabex.adiscope.core.util;

import android.util.Log;

/**
 * The SDK's log, under one tag.
 */
public class Logger {
    public static final String TAG = "Adiscope";

    /**
     * log and debug both write at debug level; only the log overload can attach a throwable's
     * stack trace.
     */
    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(String msg, Throwable t) {
        Log.d(TAG, msg, t);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void error(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }
}
