/*
 * Reports a failure as an analytics event keyed by the invalid-task code.
 */
package com.tortatix.dfga.sdk.core;

import android.content.Context;

import com.tortatix.dfga.sdk.report.EventReporter;
import com.tortatix.dfga.sdk.utils.AppInfo;

import java.util.Map;

public class ErrorReporter {

    /**
     * Code of the report of an invalid task.
     */
    public static final int INVALID_TASK = 1001;

    public static void report(Context context, String reason, Map<String, String> extras) {
        // The app id is read from the context, and the event key is the code as text, "1001".
        EventReporter.getInstance().reportEvent(context, AppInfo.getAppId(context), String.valueOf(INVALID_TASK), reason, extras);
    }
}
