/*
 * Looks up resources in the running app's own package by name at run time through
 * Resources.getIdentifier, then reads a drawable id, colour or string for the id found.
 */
package com.tortatix.activity.utils;

import android.content.Context;
import android.content.res.Resources;

public class ResourceUtils {

    public static int getDrawableId(Context context, String name) {
        return getResourceId(context, name, "drawable");
    }

    /**
     * Returns 0 when no resource of that name and type exists in the app package.
     */
    public static int getResourceId(Context context, String name, String type) {
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        return resources.getIdentifier(name, type, packageName);
    }

    public static int getColor(Context context, String name) {
        // With an unknown name the id is 0, and getColor or getString then throws
        // Resources.NotFoundException.
        return context.getResources().getColor(getResourceId(context, name, "color"));
    }

    public static String getString(Context context, String name) {
        return context.getResources().getString(getResourceId(context, name, "string"));
    }
}
