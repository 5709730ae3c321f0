/*
 * Counts how many times each key has been discarded, as integer values in the "discarded_key"
 * preferences file. Each public method opens that file on first use and is synchronized on the
 * class, so concurrent increments do not lose counts.
 */
package com.tortatix.dfga.sdk.cache;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class DiscardedKeyStore {

    private static SharedPreferences prefs;

    public static synchronized Map<String, Integer> getDiscardedKeys(Context context) {
        initPrefs(context);
        return (Map<String, Integer>) prefs.getAll();
    }

    public static synchronized void recordDiscardedKey(Context context, String key) {
        initPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();

        // A key recorded for the first time reads as 0 and is stored as 1.
        int times = prefs.getInt(key, 0) + 1;
        editor.putInt(key, times).commit();
    }

    public static synchronized void clearDiscardedKeys(Context context) {
        initPrefs(context);
        prefs.edit().clear().commit();
    }

    private static synchronized void initPrefs(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("discarded_key", 0);
        }
    }
}
