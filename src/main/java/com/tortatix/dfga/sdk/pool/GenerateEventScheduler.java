package com.tortatix.dfga.sdk.pool;

import com.tortatix.dfga.sdk.dispatch.GenerateEventDispatcher;
import com.tortatix.dfga.sdk.event.BaseEvent;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Owns a priority queue of BaseEvents and the dispatcher threads that drain it. There are two
 * threads by default.
 */
public class GenerateEventScheduler {

    /** The queue of events waiting to be generated. */
    private final PriorityBlockingQueue<BaseEvent> queue = new PriorityBlockingQueue<>();

    /**
     * The set of all events submitted to this scheduler and not yet removed.
     */
    private final Set<BaseEvent> activeEvents = new HashSet<>();

    /** The dispatcher threads we have started. */
    private GenerateEventDispatcher[] workers;

    /**
     * The sequence number source for submitted events.
     */
    private AtomicInteger sequence = new AtomicInteger();

    public GenerateEventScheduler() {
        this(2);
    }

    public GenerateEventScheduler(int threadPoolSize) {
        workers = new GenerateEventDispatcher[threadPoolSize];
    }


    /**
     * The scheduler is attached and the event is tracked before it is queued, so a worker can
     * never see an event without its queue set.
     */
    public BaseEvent submit(BaseEvent eventRequest) {
        eventRequest.setRequestQueue(this);
        synchronized (activeEvents) {
            activeEvents.add(eventRequest);
        }

        // Tag the event with the next sequence number.
        eventRequest.setSequence(nextSequence());
        queue.add(eventRequest);

        return eventRequest;
    }

    public void start() {
        // Any previous workers are told to quit before replacements are created, so calling start
        // twice does not leave extra threads running.
        stop();
        for (int i = 0; i < workers.length; i++) {
            GenerateEventDispatcher worker = new GenerateEventDispatcher(queue);
            workers[i] = worker;
            worker.start();
        }
    }

    public void stop() {
        for (int i = 0; i < workers.length; i++) {
            if (workers[i] != null) {
                workers[i].quit();
            }
        }
    }

    /**
     * Called when an event finishes. Removing an event that is not tracked does nothing.
     */
    public void removeEvent(BaseEvent eventRequest) {
        synchronized (activeEvents) {
            activeEvents.remove(eventRequest);
        }
    }

    public int nextSequence() {
        return sequence.incrementAndGet();
    }
}
