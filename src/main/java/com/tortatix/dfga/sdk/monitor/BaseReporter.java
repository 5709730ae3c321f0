/*
 * Collects repeated monitoring calls and sends error events, leaving flush to the subclass. count
 * turns each parameter map into a JSON key and tallies it in pendingCounts. The first count starts
 * a one-second clock, and the first count after more than a second calls flush while still holding
 * the instance lock. report is the one exit point: it fixes up the app id and params, then hands
 * the event to EventReporter. The invalid-task, null-context and reportFailure helpers all go
 * through it.
 */
package com.tortatix.dfga.sdk.monitor;

import android.content.Context;
import android.text.TextUtils;

import com.tortatix.dfga.sdk.utils.AppInfo;
import com.tortatix.dfga.sdk.net.JsonUtils;
import com.tortatix.dfga.sdk.report.EventReporter;
import com.tortatix.dfga.sdk.utils.Logger;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

abstract class BaseReporter implements Reporter {
    private static final long FLUSH_INTERVAL_NANOS = TimeUnit.SECONDS.toNanos(1);

    /**
     * Maps each JSON key to the number of count calls since the last flush; the subclass reads and
     * empties it in flush.
     */
    ConcurrentHashMap<String, Integer> pendingCounts = new ConcurrentHashMap<>();

    private Context context;
    private long lastFlushNanos = -1;

    BaseReporter(Context context) {
        this.context = context;
    }

    private void flushIfDue() {
        // The first call only starts the clock, so no flush happens until a later count comes more
        // than a second after it.
        if (lastFlushNanos == -1) {
            lastFlushNanos = System.nanoTime();
        }
        long now = System.nanoTime();
        if ((now - lastFlushNanos) > FLUSH_INTERVAL_NANOS) {
            flush();
            this.lastFlushNanos = System.nanoTime();
        }
    }

    @Override
    public void reportInvalidTaskId(int taskId, int code, Map<String, String> params) {
        if (taskId < 1) {
            report(String.valueOf(taskId), code, "the input taskId is " + taskId + " which is illegal!!!", params);
        }
    }

    @Override
    public void reportNullContext(Context context, int taskId, int code, Map<String, String> params) {
        if (context == null) {
            String appId = "";
            if (taskId > 0) {
                appId = String.valueOf(taskId);
            }
            report(appId, code, "context is null!!!", params);
        }
    }

    @Override
    public void report(String appId, int code, String reason, Map<String, String> params) {
        Logger.error("code = " + code + ", msg = " + reason);
        // An empty or non-numeric id, such as the "" from reportNullContext, is replaced by the
        // app id from AppInfo because parseInt below needs digits. A digit string beyond int range
        // still makes parseInt throw NumberFormatException.
        if (TextUtils.isEmpty(appId) || !TextUtils.isDigitsOnly(appId)) {
            appId = "" + AppInfo.getAppId(context);
        }
        if (params == null) {
            params = new HashMap<>();
        }
        // When the caller passes a map, this adds to that same map, so every event carries the
        // concrete reporter's class name.
        params.put("class", getClass().getName());
        EventReporter.getInstance().reportEvent(context, Integer.parseInt(appId), String.valueOf(code), reason, params);
    }

    protected void reportFailure(String methodKey, int code, Map<String, String> params) {
        String appId = "" + AppInfo.getAppId(context);
        // methodKey has the form "method-taskId". For example, "init-7" splits into ["init","7"]
        // and reports for app id 7. If the method name itself contains "-", the parts shift, and
        // report falls back to AppInfo when parts[1] isn't digits.
        if (methodKey.contains("-")) {
            String[] parts = methodKey.split("-");
            if (parts.length > 1) {
                appId = parts[1];
            }
        }

        report(appId, 1012, methodKey + "-" + code, params);
    }

    @Override
    public void count(LinkedHashMap<String, String> params) {
        if (params == null || params.size() < 1) {
            return;
        }
        // The lock makes the read-then-put increment and the flush check one step for concurrent
        // callers.
        synchronized (this) {
            String key = JsonUtils.mapToJson(params);
            if (pendingCounts.containsKey(key)) {
                int count = pendingCounts.get(key);
                pendingCounts.put(key, count + 1);
            } else {
                pendingCounts.put(key, 1);
            }
            flushIfDue();
        }
    }
}
