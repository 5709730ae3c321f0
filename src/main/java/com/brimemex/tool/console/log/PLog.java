/*
 * Static front for Android's Log that writes verbose, debug, info, warning and error lines, all
 * gated by one shared enabled flag that starts true and that init replaces. Each message goes
 * through String.valueOf, so a null message logs as the text null; the format overloads build
 * their text with String.format and always log under the fixed tag, as do i and w.
 */
package com.brimemex.tool.console.log;

import android.util.Log;

public class PLog {

    private static final String TAG = "PLog";
    private static boolean enabled = true;

    public static void init(boolean enable) {
        enabled = enable;
    }

    public static void v(String message) {
        v(TAG, message);
    }

    public static void v(String tag, String message) {
        if (enabled) Log.v(tag, String.valueOf(message));
    }

    /**
     * A call with exactly two String arguments binds to the tag overload above, not to this one.
     */
    public static void v(String format, Object... args) {
        v(TAG, String.format(format, args));
    }

    public static void d(String message) {
        d(TAG, message);
    }

    public static void d(String tag, String message) {
        if (enabled) Log.d(tag, String.valueOf(message));
    }

    public static void d(String format, Object... args) {
        d(TAG, String.format(format, args));
    }

    public static void i(String message) {
        if (enabled) Log.i(TAG, String.valueOf(message));
    }

    public static void w(String message) {
        if (enabled) Log.w(TAG, String.valueOf(message));
    }

    public static void w(String format, Object... args) {
        w(String.format(format, args));
    }

    public static void e(String message) {
        e(TAG, message);
    }

    public static void e(String tag, String message) {
        if (enabled) Log.e(tag, String.valueOf(message));
    }

    public static void e(String format, Object... args) {
        e(TAG, String.format(format, args));
    }
}
