/*
 * Resolves resources at run time by name and type against the context's own package; every public
 * getter goes through getIdentifier.
 */
package com.fentenix.ui.util;

import android.app.Activity;
import android.content.Context;

/**
 * Looks up the pay screens' resources by name in the host app's package, so the pay UI needs no R class of its own.
 */
public final class ResourceUtil {

    private ResourceUtil() {
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static String getString(Context context, String name) {
        // The looked-up id is turned straight into text, so a missing name makes context.getString
        // throw instead of yielding 0.
        return context.getString(getStringId(context, name));
    }

    public static int getDrawableId(Activity activity, String name) {
        return getIdentifier(activity, name, "drawable");
    }

    private static int getIdentifier(Context context, String name, String type) {
        // Resources.getIdentifier returns 0 when no resource matches, so a wrong name shows up
        // only when the id is used.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
