package com.tortatix.dfga.sdk.event;

import android.content.Context;

import com.tortatix.dfga.sdk.bean.Event;
import com.tortatix.dfga.sdk.bean.EventRecord;
import com.tortatix.dfga.sdk.info.DeviceInfoProvider;
import com.tortatix.dfga.sdk.net.JsonUtils;
import com.tortatix.dfga.sdk.net.NetService;

import java.util.Collections;
import java.util.Map;

/**
 * A report of the SDK's own failure, under the local task. It is a monitor event (type 2) and is
 * sent to the log server at once rather than stored, so a failing database can be reported too.
 */
public class LocalEvent extends BaseEvent {

    private final Map<String, String> extras;

    /**
     * taskId is the task the event is filed under. EventReporter passes the configured one.
     */
    public LocalEvent(Context context, int taskId, String eventKey, Map<String, String> extras) {
        super(context, taskId, eventKey);
        this.extras = extras;
    }

    @Override
    protected String getType() {
        return "2";
    }

    @Override
    protected String buildNetwork(int appId) {
        // The network name comes from the stored device info, fixed when that info was first made,
        // not from the current connection.
        return DeviceInfoProvider.getInstance().getDeviceInfo(context).getNet();
    }

    @Override
    protected String getHint() {
        return JsonUtils.mapToJson(extras);
    }

    @Override
    protected void dispatch(EventRecord event) {
        // Sent at once and never saved, so it neither waits for nor counts toward a piece. The
        // record must be an Event, or the cast throws.
        NetService.uploadEvents(context, Collections.singletonList((Event) event));
    }
}
