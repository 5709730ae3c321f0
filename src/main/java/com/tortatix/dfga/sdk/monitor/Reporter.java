/*
 * Contract for monitoring reporters: single error reports, checks on task id and context, and
 * counting of calls that flush out in batches.
 */
package com.tortatix.dfga.sdk.monitor;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public interface Reporter {
    void reportInvalidTaskId(int taskId, int code, Map<String, String> params);

    void reportNullContext(Context context, int taskId, int code, Map<String, String> params);

    void report(String taskId, int code, String reason, Map<String, String> params);

    void count(LinkedHashMap<String, String> params);

    void flush();
}
