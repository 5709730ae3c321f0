/*
 * Every message goes to logcat under one tag. While debug is on, the application context is set
 * and storage permission is held, the message is also appended to a log file. A line bound for the
 * file is formatted and queued. A task on a single writer thread then drains everything queued so
 * far and appends it in one write. Callers never wait on disk, and lines reach the file in queue
 * order.
 */
package com.wellevia.global.base.util;

import android.content.Context;
import android.util.Log;

import com.wellevia.global.base.AppContext;
import com.wellevia.log.util.LogFileWriter;
import com.wellevia.log.util.LogFormatter;
import com.wellevia.log.util.PermissionChecker;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

/** The SDK's log: logcat, and while debug (the config's log switch) is on, the log file too. */
public class Logger {
    private static final String TAG = "GlobalSdk";
    public static final String LOG_FILE = "global_sdk.log";
    /**
     * Off by default. While it is false, toFile drops every message, so only logcat sees it.
     */
    private static boolean debug = false;
    private static final LinkedBlockingQueue<String> QUEUE = new LinkedBlockingQueue<>();
    /**
     * There is one thread, so drains and appends never overlap and the file follows queue order.
     */
    private static final ExecutorService WRITER = Executors.newSingleThreadExecutor();

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean debug) {
        Logger.debug = debug;
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
        toFile("D", msg, null);
    }

    public static void log(String msg) {
        debug(msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
        toFile("I", msg, null);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
        toFile("E", msg, null);
    }

    public static void error(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
        toFile("E", msg, tr);
    }

    public static void logException(String tag, Throwable tr) {
        error(tag, tr);
    }

    /** The log file, in the app's external files. */
    public static File getLogFile(Context context) {
        return new File(context.getExternalFilesDir(null), LOG_FILE);
    }

    private static void toFile(String level, String msg, Throwable tr) {
        final Context context = AppContext.getContext();
        if (!debug || context == null || !PermissionChecker.hasStoragePermission(context)) {
            return;
        }
        QUEUE.offer(LogFormatter.formatLog(level, TAG, msg, tr));
        // Each message schedules a drain, but an earlier task may already have taken this line. A
        // later task then finds the queue empty and skips the write.
        WRITER.execute(new Runnable() {
            @Override
            public void run() {
                String lines = LogFormatter.drainToString(QUEUE);
                if (!lines.isEmpty()) {
                    LogFileWriter.writeToFile(getLogFile(context), lines, true);
                }
            }
        });
    }
}
