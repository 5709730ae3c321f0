/*
 * Background worker thread that takes upload requests from a shared blocking queue one at a time
 * and runs the matching work. CLIENT and MONITOR requests upload through EventManager with true
 * and false respectively. Maintenance requests either delete events older than seven days or
 * notify the database observer, and any other type uploads everything. Upload requests are then
 * reported to EventStore and finished, while maintenance requests skip both steps. quit sets the
 * stop flag before interrupting, so the interrupted take lets the loop return; an interrupt
 * without that flag is ignored.
 */
package com.tortatix.dfga.sdk.dispatch;

import android.content.Context;
import android.os.Process;

import com.tortatix.dfga.sdk.core.EventStore;
import com.tortatix.dfga.sdk.request.UploadRequest;
import com.tortatix.dfga.sdk.db.DBConfig;
import com.tortatix.dfga.sdk.db.DBManager;
import com.tortatix.dfga.sdk.upload.EventManager;
import com.tortatix.dfga.sdk.utils.Logger;
import com.tortatix.dfga.sdk.utils.TimeUtil;

import java.util.concurrent.BlockingQueue;

public class EventProcessor extends Thread {

    private final BlockingQueue<UploadRequest> requestQueue;
    private final Context context;

    /**
     * Used for telling us to die.
     */
    private volatile boolean stopped = false;

    public EventProcessor(Context context, BlockingQueue<UploadRequest> queue) {
        this.context = context;
        this.requestQueue = queue;
    }

    public void quit() {
        stopped = true;
        interrupt();
    }

    @Override
    @SuppressWarnings("InfiniteLoopStatement")
    public void run() {
        // Background priority keeps this thread from competing with the UI thread for CPU.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        while (true) {
            // Only InterruptedException is caught, so any other exception thrown by the work ends
            // this thread's run.
            try {
                // Take a request from the queue.
                UploadRequest upload = requestQueue.take();

                Logger.debug("EventProcessor", "EventProcessor uploadRequest: " + upload.getEventType());

                switch (upload.getEventType()) {
                    case CLIENT:
                        EventManager.getInstance().upload(context, true);
                        break;
                    case MONITOR:
                        EventManager.getInstance().upload(context, false);
                        break;
                    case DELETE_OLDER_EVENTS:
                        long timestamp = TimeUtil.daysAgo(DBConfig.SEVEN_DAYS);
                        DBManager.getInstance().deleteEventsBefore(context, timestamp);
                        // Maintenance requests are neither reported nor finished.
                        continue;
                    case REACHED_DB_FILE_LIMITATION:
                        DBManager.getInstance().notifyObserver();
                        continue;
                    default:
                        EventManager.getInstance().uploadAll(context);
                        break;
                }

                // EventStore is told the request type before the request is finished.
                EventStore.getInstance().onRequestProcessed(upload.getEventType());

                // Finish up the request.
                upload.finish("finished");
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
