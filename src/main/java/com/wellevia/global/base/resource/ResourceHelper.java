package com.wellevia.global.base.resource;

import android.content.Context;

/** The SDK's resources, looked up by name. */
public class ResourceHelper {

    /** The string of that name, or "" when there is none. */
    public static String getString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        // getIdentifier gives 0 for an unknown name, which is mapped to "" here.
        return id == 0 ? "" : context.getString(id);
    }
}
