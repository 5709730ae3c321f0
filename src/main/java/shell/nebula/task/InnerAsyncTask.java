/*
 * execute calls onPreExecute, then starts a thread named after the subclass. That thread runs
 * doInBackground and posts onPostExecute with its result through a handler on the main looper.
 * cancel sets a volatile flag that doInBackground can poll through isCancelled, and when asked it
 * also interrupts the worker. Each execute starts a new thread, and worker then points at the
 * latest one.
 */
package shell.nebula.task;

import android.os.Handler;
import android.os.Looper;

/**
 * 简单的异步任务: onPreExecute 在调用线程, doInBackground 在自己的线程,
 * onProgressUpdate 和 onPostExecute 在主线程; publishProgress 可在任何线程调用
 */
public abstract class InnerAsyncTask<P, G, R> {
    /**
     * Bound to the main looper, so it can be created on any thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;
    private Thread worker;

    @SafeVarargs
    public final InnerAsyncTask<P, G, R> execute(final P... params) {
        onPreExecute();
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                // An exception thrown here ends the worker thread, and then onPostExecute is not
                // posted.
                final R result = doInBackground(params);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        }, getClass().getSimpleName());
        worker.start();
        return this;
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        // Before execute there is no worker, so only the flag is set.
        if (mayInterruptIfRunning && worker != null) {
            worker.interrupt();
        }
        // Returns true in every case.
        return true;
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    @SafeVarargs
    protected final void publishProgress(final G... values) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onProgressUpdate(values);
            }
        });
    }

    protected void onPreExecute() {
    }

    protected abstract R doInBackground(P... params);

    @SuppressWarnings("unchecked")
    protected void onProgressUpdate(G... values) {
    }

    protected void onPostExecute(R result) {
    }
}
