/*
 * Resolves resource ids by name through Resources.getIdentifier in the context's own package, with
 * one thin wrapper per resource type.
 */
package com.fendabex.adiscope.core.util;

import android.content.Context;

/**
 * Resource ids looked up by name in the app's package (0 when there is none).
 */
public class ResourceUtils {
    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getColorId(Context context, String name) {
        return getIdentifier(context, name, "color");
    }

    private static int getIdentifier(Context context, String name, String type) {
        // Searches the app's package, where library resources merged into the app are found; an
        // unknown name gives 0.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
