package com.tortatix.dfga.sdk.alarm;

import com.tortatix.dfga.sdk.core.EventStore;
import com.tortatix.dfga.sdk.net.NamedThreadFactory;
import com.tortatix.dfga.sdk.request.UploadRequest;
import com.tortatix.dfga.sdk.service.ServiceAction;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Hands an upload request to the processor pool after a delay. Like an alarm, a new schedule of an
 * action replaces the one that is still pending.
 */
public class AlarmScheduler {

    /**
     * One thread runs every alarm, and the runnable only submits the upload to EventStore, so the
     * thread is never held by an upload.
     */
    private static final ScheduledExecutorService EXECUTOR =
            Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("DfgaAlarm-Thread"));
    private static final Map<ServiceAction, ScheduledFuture<?>> pending = new EnumMap<>(ServiceAction.class);

    /**
     * Synchronized on the class because the EnumMap of pending alarms is not thread-safe.
     */
    public static synchronized void schedule(final ServiceAction action, long delayMillis) {
        ScheduledFuture<?> old = pending.get(action);
        if (old != null) {
            // cancel(false) lets an alarm that is already running finish; only a pending one is
            // dropped.
            old.cancel(false);
        }
        pending.put(action, EXECUTOR.schedule(new Runnable() {
            @Override
            public void run() {
                EventStore.getInstance().submit(new UploadRequest(action));
            }
        }, delayMillis, TimeUnit.MILLISECONDS));
    }
}
