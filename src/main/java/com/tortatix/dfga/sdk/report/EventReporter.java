/*
 * Builds events for the SDK's own failures and hands them to EventStore. reportEvent wraps a code
 * and reason in a LocalEvent under the configured task. reportRequestFailure goes through
 * netError, which picks the detailed or the plain net error event depending on whether a net
 * library was named. Both merge the caller's params with the app id through copy.
 */
package com.tortatix.dfga.sdk.report;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.tortatix.dfga.sdk.core.EventStore;
import com.tortatix.dfga.sdk.event.BaseEvent;
import com.tortatix.dfga.sdk.event.LocalEvent;
import com.tortatix.dfga.sdk.netevent.NetErrorDetailEvent;
import com.tortatix.dfga.sdk.netevent.NetErrorEvent;
import com.tortatix.dfga.sdk.utils.AppInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns the SDK's own failures into events: a LocalEvent keyed by the code, or a net error event.
 */
public class EventReporter {

    private static final EventReporter INSTANCE = new EventReporter();

    public static EventReporter getInstance() {
        return INSTANCE;
    }

    /**
     * Works on a new map so the caller's params are left untouched; any 'appId' entry in params is
     * overwritten.
     */
    private static Map<String, String> copy(Map<String, String> params, int appId) {
        Map<String, String> extras = params == null ? new HashMap<String, String>() : new HashMap<>(params);
        extras.put("appId", String.valueOf(appId));
        return extras;
    }

    public void reportEvent(Context context, int appId, String code, String reason, Map<String, String> params) {
        Map<String, String> extras = copy(params, appId);
        // Overwrites any 'errorMessage' the caller passed.
        extras.put("errorMessage", reason);
        // The task id is the configured one from AppInfo; the appId argument only goes into the
        // extras.
        EventStore.getInstance().add(new LocalEvent(context, AppInfo.getTid(context), code, extras));
    }

    public void reportRequestFailure(Context context, int appId, String url, String errorCode, String errorMessage,
                                     String netLib, String netLibVersion, Map<String, String> params, int priority) {
        EventStore.getInstance().add(netError(context, AppInfo.getTid(context), url, errorCode, errorMessage,
                netLib, netLibVersion, copy(params, appId), priority));
    }

    /**
     * The detail event, with the net library as its label and level and the extras; without a net
     * library (the SDK's own requests) the plain NetErrorEvent, which carries neither.
     */
    public static BaseEvent netError(Context context, int taskId, String url, String errorCode, String errorMessage,
                                     String netLib, String netLibVersion, Map<String, String> extras, int priority) {
        // A null or empty netLib selects the plain event; the extras, and with them the app id,
        // are not passed to it.
        if (TextUtils.isEmpty(netLib)) {
            // The path is the url's last segment, e.g. '/api/v1/upload' gives 'upload'.
            return new NetErrorEvent.NetErrorEventBuilder().setContext(context).setTaskId(taskId).setUrl(url)
                    .setPath(Uri.parse(url).getLastPathSegment()).setErrorCode(errorCode)
                    .setErrorMessage(errorMessage).setPriority(priority).build();
        }
        return new NetErrorDetailEvent.NetErrorDetailEventBuilder().setContext(context).setTaskId(taskId).setUrl(url)
                .setErrorCode(errorCode).setErrorMessage(errorMessage).setNetworkLabel(netLib)
                .setNetworkLevel(netLibVersion).setExtras(extras).setPriority(priority).build();
    }
}
