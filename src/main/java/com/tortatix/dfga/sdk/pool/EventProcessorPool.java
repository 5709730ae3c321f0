package com.tortatix.dfga.sdk.pool;

import android.content.Context;

import com.tortatix.dfga.sdk.dispatch.EventProcessor;
import com.tortatix.dfga.sdk.request.UploadRequest;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Owns the upload request queue and its processor threads. There is one thread by default, so
 * requests are handled one at a time.
 */
public class EventProcessorPool {

    /** The queue of upload requests to service. */
    private final PriorityBlockingQueue<UploadRequest> queue = new PriorityBlockingQueue<>();

    /**
     * The set of all requests submitted to this pool and not yet removed.
     */
    private final Set<UploadRequest> activeEvents = new HashSet<>();

    /** The processor threads we have started. */
    private EventProcessor[] workers;

    /**
     * The sequence number source for submitted requests.
     */
    private AtomicInteger sequence = new AtomicInteger();

    public EventProcessorPool() {
        this(1);
    }

    public EventProcessorPool(int threadPoolSize) {
        workers = new EventProcessor[threadPoolSize];
    }


    /**
     * The pool is attached and the request is tracked before it is queued, so a processor can call
     * back into it.
     */
    public UploadRequest submit(UploadRequest networkRequest) {
        networkRequest.setRequestQueue(this);
        synchronized (activeEvents) {
            activeEvents.add(networkRequest);
        }

        // Tag the request with the next sequence number.
        networkRequest.setSequence(nextSequence());
        queue.add(networkRequest);

        return networkRequest;
    }

    /**
     * quit() interrupts each processor, and a processor stops at its next blocking take or during
     * any interruptible wait.
     */
    public void stop() {
        for (int i = 0; i < workers.length; i++) {
            if (workers[i] != null) {
                workers[i].quit();
            }
        }
    }

    public void start(Context context) {
        // Old processors are stopped before the array slots are replaced, so references to them
        // are not lost while they still run.
        stop();
        for (int i = 0; i < workers.length; i++) {
            EventProcessor processor = new EventProcessor(context, queue);
            workers[i] = processor;
            processor.start();
        }
    }

    public int nextSequence() {
        return sequence.incrementAndGet();
    }

    /**
     * Called when a request finishes. Removing a request that is not tracked does nothing.
     */
    public void removeEvent(UploadRequest networkRequest) {
        synchronized (activeEvents) {
            activeEvents.remove(networkRequest);
        }
    }
}
