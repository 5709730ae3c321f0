package com.tortatix.dfga.sdk.core;

import android.content.Context;

import com.tortatix.dfga.sdk.alarm.AlarmScheduler;
import com.tortatix.dfga.sdk.cache.EventCounter;
import com.tortatix.dfga.sdk.config.ConfigManager;
import com.tortatix.dfga.sdk.db.DBManager;
import com.tortatix.dfga.sdk.event.BaseEvent;
import com.tortatix.dfga.sdk.pool.EventProcessorPool;
import com.tortatix.dfga.sdk.pool.GenerateEventScheduler;
import com.tortatix.dfga.sdk.request.UploadRequest;
import com.tortatix.dfga.sdk.service.ServiceAction;

/**
 * Owns the two pools: events wait in the generate scheduler until they are built and stored, and
 * upload requests wait in the processor pool.
 */
public class EventStore {

    /**
     * Made lazily under the class lock in getInstance. Both pools belong to this one instance and
     * live as long as it does.
     */
    private static EventStore instance;
    private final GenerateEventScheduler generator = new GenerateEventScheduler();
    private final EventProcessorPool processors = new EventProcessorPool();

    public static synchronized EventStore getInstance() {
        if (instance == null) {
            instance = new EventStore();
        }
        return instance;
    }

    /**
     * Starts the pools' threads, replacing any that run.
     */
    public synchronized void start(Context context) {
        generator.start();
        processors.start(context);
    }

    public void add(BaseEvent event) {
        generator.submit(event);
    }

    public void submit(UploadRequest request) {
        processors.submit(request);
    }

    /**
     * Counts a generated event, and asks for an upload of its type as soon as a piece is stored.
     */
    public void onEventDispatched(Context context, String type) {
        EventCounter.incrementGenerated(context);
        // Counts stored rows of this type, so the event must already be saved. Example: with a
        // piece size of 50, the 50th stored event of type "1" schedules a CLIENT upload with no
        // delay.
        if (DBManager.getInstance().countEventsByType(context, type) >= ConfigManager.getInstance().getPieceSize()) {
            AlarmScheduler.schedule("1".equals(type) ? ServiceAction.CLIENT : ServiceAction.MONITOR, 0L);
        }
    }

    /**
     * After a periodic upload, the next one waits for the send interval.
     */
    public void onRequestProcessed(ServiceAction action) {
        // Only the periodic upload schedules the next one. Piece-triggered CLIENT or MONITOR
        // uploads start no chain of their own. The interval is in seconds: 60 becomes 60000 ms.
        if (action == ServiceAction.CLIENT_AND_MONITOR) {
            AlarmScheduler.schedule(action, ConfigManager.getInstance().getInterval() * 1000L);
        }
    }
}
