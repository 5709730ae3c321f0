/*
 * Keeps four persistent integer counters in the "generated_keys_SDK_TYPE_GAME" preferences file:
 * SDK API calls, generated events, events saved to the database and uploaded events. Each mutator
 * reads the current value (0 if absent), adjusts it and writes it back with a synchronous commit.
 * Every method is static synchronized, so no two read-modify-write steps on this class can
 * interleave. initPrefs opens the file once and keeps it in the shared static field, so later
 * calls reuse the handle obtained with the first caller's Context.
 */
package com.tortatix.dfga.sdk.cache;

import android.content.Context;
import android.content.SharedPreferences;

public class EventCounter {

    public static final String KEY_EVENTS_UPLOADED_EVENTS = "key_events_uploaded_events_SDK_TYPE_GAME";
    public static final String KEY_CALLED_SDK_API = "key_called_sdk_api_SDK_TYPE_GAME";
    public static final String KEY_GENERATED_EVENTS = "key_generated_events_SDK_TYPE_GAME";
    private static SharedPreferences prefs;

    public static synchronized void incrementSdkCalls(Context context) {
        initPrefs(context);
        int times = prefs.getInt(KEY_CALLED_SDK_API, 0) + 1;
        prefs.edit()
                .putInt(KEY_CALLED_SDK_API, times)
                .commit();
    }

    public static synchronized void addUploadedEvents(Context context, int n) {
        initPrefs(context);
        // n is added as given, so an n of zero leaves the count unchanged and a negative n lowers
        // it.
        int times = prefs.getInt(KEY_EVENTS_UPLOADED_EVENTS, 0) + n;
        prefs.edit()
                .putInt(KEY_EVENTS_UPLOADED_EVENTS, times)
                .commit();
    }

    public static synchronized int getSdkCalls(Context context) {
        initPrefs(context);
        return prefs.getInt(KEY_CALLED_SDK_API, 0);
    }

    public static final String KEY_SAVED_TO_DB = "key_saved_to_db_SDK_TYPE_GAME";

    public static synchronized void incrementGenerated(Context context) {
        initPrefs(context);
        int times = prefs.getInt(KEY_GENERATED_EVENTS, 0) + 1;
        prefs.edit()
                .putInt(KEY_GENERATED_EVENTS, times)
                .commit();
    }

    /**
     * Undoes incrementGenerated.
     */
    public static synchronized void decrement(Context context) {
        // With no earlier increment, the missing key reads as 0, so the stored value becomes -1.
        initPrefs(context);
        prefs.edit()
                .putInt(KEY_GENERATED_EVENTS, prefs.getInt(KEY_GENERATED_EVENTS, 0) - 1)
                .commit();
    }

    public static synchronized int getGenerated(Context context) {
        initPrefs(context);
        return prefs.getInt(KEY_GENERATED_EVENTS, 0);
    }

    public static synchronized void incrementSavedToDb(Context context) {
        initPrefs(context);
        int times = prefs.getInt(KEY_SAVED_TO_DB, 0) + 1;
        prefs.edit()
                .putInt(KEY_SAVED_TO_DB, times)
                .commit();
    }

    public static synchronized int getSavedToDb(Context context) {
        initPrefs(context);
        return prefs.getInt(KEY_SAVED_TO_DB, 0);
    }

    public static synchronized int getUploadedEvents(Context context) {
        initPrefs(context);
        return prefs.getInt(KEY_EVENTS_UPLOADED_EVENTS, 0);
    }

    private static synchronized void initPrefs(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("generated_keys_SDK_TYPE_GAME", 0);
        }
    }
}
