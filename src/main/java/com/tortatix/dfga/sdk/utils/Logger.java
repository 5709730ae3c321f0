/*
 * Sends log lines to android.util.Log, under the 'DfgaSDK' tag unless a tag is given; a volatile
 * flag set by setDebug gates the verbose, debug and info lines.
 */
package com.tortatix.dfga.sdk.utils;

import android.util.Log;

/**
 * The SDK's logger: debug, verbose and info lines only in debug mode, warnings and errors always.
 */
public class Logger {

    private static final String TAG = "DfgaSDK";
    private static volatile boolean debug;

    public static void setDebug(boolean debugMode) {
        debug = debugMode;
    }

    private static String format(String msg, Object... args) {
        // With no arguments the message is not formatted, so a literal '%' is printed as is; with
        // arguments it goes through String.format.
        return args.length == 0 ? msg : String.format(msg, args);
    }

    public static void verbose(String msg, Object... args) {
        if (debug) {
            Log.v(TAG, format(msg, args));
        }
    }

    public static void debug(String msg, Object... args) {
        if (debug) {
            Log.d(TAG, format(msg, args));
        }
    }

    /**
     * A call with exactly two strings binds here rather than to the varargs form, so the first
     * string is the tag, not a format.
     */
    public static void debug(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void info(String msg, Object... args) {
        if (debug) {
            Log.i(TAG, format(msg, args));
        }
    }

    public static void info(String tag, String msg) {
        if (debug) {
            Log.i(tag, msg);
        }
    }

    public static void log(String msg) {
        // A single argument binds to the varargs debug, so this line uses the SDK tag.
        debug(msg);
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void warn(String msg, Object... args) {
        Log.w(TAG, format(msg, args));
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
