package com.tortatix.dfga.sdk.upload;

import android.content.Context;

import com.tortatix.dfga.sdk.bean.ApiResponse;
import com.tortatix.dfga.sdk.bean.Event;
import com.tortatix.dfga.sdk.cache.EventCounter;
import com.tortatix.dfga.sdk.config.ConfigManager;
import com.tortatix.dfga.sdk.db.DBManager;
import com.tortatix.dfga.sdk.net.NetService;
import com.tortatix.dfga.sdk.utils.Logger;

import java.util.List;

/**
 * Sends a piece of the stored events and removes the rows that the server took.
 */
public class EventManager {

    private static final EventManager INSTANCE = new EventManager();

    public static EventManager getInstance() {
        return INSTANCE;
    }

    /**
     * Client events (type 1) go to /rc, monitor events (type 2) to /rcwarn; a failed upload keeps
     * the rows for the next one.
     */
    public synchronized void upload(Context context, boolean client) {
        // Uses the same piece size as the trigger in EventStore, so one upload takes at most one
        // piece of the type.
        List<Event> events = DBManager.getInstance().queryEvents(context,
                (long) ConfigManager.getInstance().getPieceSize(), client ? "1" : "2");
        // With nothing stored, no request is made.
        if (events == null || events.isEmpty()) {
            return;
        }
        ApiResponse response = client ? NetService.uploadEventsDefault(context, events)
                : NetService.uploadEvents(context, events);
        Logger.debug("upload " + events.size() + " events, client: " + client + ", response: " + response);
        // Only the rows that were sent are deleted. Rows stored during the request stay for the
        // next upload. Synchronized, so two uploads cannot send the same rows.
        if (NetService.isSuccess(response)) {
            DBManager.getInstance().deleteEvents(context, events);
            EventCounter.addUploadedEvents(context, events.size());
        }
    }

    public void uploadAll(Context context) {
        // Client events go first, then monitor events. Each is its own request, and a failed one
        // does not stop the other.
        upload(context, true);
        upload(context, false);
    }
}
