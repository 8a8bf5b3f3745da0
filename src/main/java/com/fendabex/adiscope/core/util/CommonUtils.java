/*
 * Groups static helpers: dp-to-pixel conversion from the display metrics, opening a URL through an
 * ACTION_VIEW intent, strings in one private preferences file, and a single JsonConverter that all
 * callers share.
 */
package com.fendabex.adiscope.core.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;

/**
 * Small helpers shared by the SDK: sizes, links, preferences and the JSON converter.
 */
public class CommonUtils {
    private static final String PREFS = "adiscope";
    private static final JsonConverter jsonConverter = new JsonConverter();

    public static int dpToPx(Context context, float dp) {
        // The cast truncates rather than rounds: 1.5 dp at density 1.5 is 2.25, returned as 2.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** Opens the url in whatever app handles it; false when none does. */
    public static boolean openUrl(Context context, String url) {
        try {
            // Only ActivityNotFoundException is caught; any other exception reaches the caller.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } catch (ActivityNotFoundException e) {
            Logger.warn("no app opens " + url);
            return false;
        }
    }

    public static String getStringPref(Context context, String key) {
        // Returns null when the key was never stored.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void setStringPref(Context context, String key, String value) {
        // apply writes to disk in the background, but later reads in this process already see the
        // value.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static JsonConverter getJsonConverter() {
        return jsonConverter;
    }
}
