/*
 * Collects process and device figures for events, each returned as a decimal string: a session id,
 * native heap sizes, system memory and external storage sizes. Every call queries the system
 * afresh; only the session id is kept.
 */
package com.tortatix.dfga.sdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;

import java.util.UUID;

public class CommonUtils {

    /**
     * Static, so each new process gets a new id.
     */
    private static String sessionId;

    /**
     * One session id for the life of the process.
     */
    public static synchronized String getSessionId(Context context) {
        // The check and the set happen under the class lock, so concurrent first callers get the
        // same id.
        if (sessionId == null) {
            sessionId = UUID.randomUUID().toString();
        }
        return sessionId;
    }

    public static String getNativeHeapFree() {
        return String.valueOf(Debug.getNativeHeapFreeSize());
    }

    public static String getNativeHeapSize() {
        return String.valueOf(Debug.getNativeHeapSize());
    }

    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        // A fresh MemoryInfo is filled on each call, so the available and total getters query the
        // system separately.
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    public static String getAvailableMemSize(Context context) {
        return String.valueOf(memoryInfo(context).availMem);
    }

    public static String getTotalMemSize(Context context) {
        return String.valueOf(memoryInfo(context).totalMem);
    }

    public static String getAvailableSdSize() {
        // Sizes are in bytes, for the file system holding the external storage directory.
        return String.valueOf(new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes());
    }

    public static String getTotalSdSize() {
        return String.valueOf(new StatFs(Environment.getExternalStorageDirectory().getPath()).getTotalBytes());
    }
}
