package com.tortatix.dfga.sdk.event;

import android.content.Context;

import com.tortatix.dfga.sdk.bean.EventRecord;
import com.tortatix.dfga.sdk.core.EventStore;
import com.tortatix.dfga.sdk.net.JsonUtils;

import java.util.Map;

/**
 * A network event of the app's task: a monitor event (type 2), stored until it is uploaded. Its
 * extras go out as the hint.
 */
public abstract class NetEvent extends BaseEvent {

    private final Map<String, String> extras;

    public NetEvent(Context context, int taskId, String eventKey, Map<String, String> extras, int priority) {
        super(context, taskId, eventKey, priority);
        this.extras = extras;
    }

    @Override
    protected String getType() {
        return "2";
    }

    @Override
    protected String getHint() {
        return JsonUtils.mapToJson(extras);
    }

    @Override
    protected void dispatch(EventRecord event) {
        // Saved before the store is told, because onEventDispatched counts the stored rows of this
        // type to decide on an upload.
        saveEvent(event);
        EventStore.getInstance().onEventDispatched(context, getType());
    }
}
