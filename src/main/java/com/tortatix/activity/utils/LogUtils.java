/*
 * Thin static wrappers forward each call straight to the matching PLog level method, so the rest
 * of the package logs without calling PLog directly. initLog passes the on/off flag to PLog.init,
 * and the plain, tagged and format variants map one to one onto PLog overloads.
 */
package com.tortatix.activity.utils;

import com.brimemex.tool.console.log.PLog;

public class LogUtils {

    private static String logTag = "activitysdk_log";

    public static void logVerbose(String message) {
        PLog.v(message);
    }

    public static void logVerboseTagged(String tagName,String message) {
        PLog.v(tagName,message);
    }

    public static void logVerboseFormat(String format, Object... objects) {
        PLog.v(format, objects);
    }

    public static void initLog(boolean enablePLog) {
        PLog.init(enablePLog);
    }

    public static void logDebug(String message) {
        PLog.d(message);
    }
    /**
     * The tagged variants pass an explicit tag to PLog; callers in this package mostly pass
     * "activitysdk_log".
     */
    public static void logDebugTagged(String tagName,String message) {
        PLog.d(tagName,message);
    }

    public static void logDebugFormat(String format, Object... objects) {
        PLog.d(format, objects);
    }

    //info log
    public static void logInfo(String message) {
        PLog.i(message);
    }
    //Error Log
    public static void logErrorTagged(String tagName,String message) {
        PLog.e(tagName,message);
    }
    //Warn Log
    public static void logWarnFormat(String format, Object... objects) {
        PLog.w(format, objects);
    }

    public static void logWarn(String message) {
        PLog.w(message);
    }

    public static void logErrorFormat(String format, Object... objects) {
        PLog.e(format, objects);
    }

    public static void logError(String msg) {
            PLog.e(msg);
    }
}
