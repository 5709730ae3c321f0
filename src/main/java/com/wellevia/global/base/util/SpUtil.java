/*
 * Reads and writes strings in one private preferences file. A missing key reads as an empty
 * string, and writes are applied asynchronously. AppContext.init must run first, because the
 * preferences come from its context.
 */
package com.wellevia.global.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellevia.global.base.AppContext;

/** The SDK's preferences. */
public class SpUtil {
    private static final String NAME = "global_sdk_sp";

    private static SharedPreferences preferences() {
        return AppContext.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        return preferences().getString(key, "");
    }

    public static void putString(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }
}
