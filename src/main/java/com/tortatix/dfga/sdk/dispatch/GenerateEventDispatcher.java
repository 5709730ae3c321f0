/*
 * Background worker that waits briefly for InitManager to report finished initialization, then
 * takes events from a shared blocking queue, logs the result of each event's complete() call and
 * finishes the event. quit sets the stop flag before interrupting so the loop returns; other
 * interrupts are ignored.
 */
package com.tortatix.dfga.sdk.dispatch;

import android.os.Process;

import com.tortatix.dfga.sdk.core.InitManager;
import com.tortatix.dfga.sdk.event.BaseEvent;
import com.tortatix.dfga.sdk.utils.Logger;

import java.util.concurrent.BlockingQueue;

public class GenerateEventDispatcher extends Thread {

    private final BlockingQueue<BaseEvent> queue;

    /**
     * Used for telling us to die.
     */
    private volatile boolean stopped = false;

    private int waitedTimes = 0;

    public GenerateEventDispatcher(BlockingQueue<BaseEvent> queue) {
        this.queue = queue;
    }

    public void quit() {
        stopped = true;
        interrupt();
    }

    @Override
    @SuppressWarnings("InfiniteLoopStatement")
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        while (true) {
            try {
                boolean isInited = InitManager.getInstance().hasFinishedInit();
                Logger.debug("GenerateEventDispatcher", "hasFinishedInit: " + isInited + ", waitedTimes:" + waitedTimes);

                // try to wait for Available.
                if (!isInited && waitedTimes < 4) {
                    waitedTimes++;
                    Thread.sleep(500);
                    continue;
                }
                // Take a request from the queue.
                BaseEvent eventRequest = queue.take();
                Logger.log("begin generate! event: " + eventRequest.complete());

                // Finish up the request.
                eventRequest.finish("finished");
            } catch (InterruptedException e) {
                // We may have been interrupted because it was time to quit.
                if (stopped) {
                    return;
                }
                continue;
            }
        }
    }
}
