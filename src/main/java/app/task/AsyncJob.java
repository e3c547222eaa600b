/*
 * Runs an AsyncTaskLoader's background load on a shared thread pool and posts the result to a
 * main-thread handler. The constructor links a JobWorker, which calls the loader's
 * loadInBackground, to a JobFuture that wraps it. Both reach back through this object for the
 * taskInvoked flag and postResult. run() only asks the owning loader to forceLoad.
 */
package app.task;

import android.os.Handler;
import android.os.Looper;

import androidx.loader.content.AsyncTaskLoader;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AsyncJob implements Runnable {
    public volatile int status;

    public final AtomicBoolean cancelled;
    public final AtomicBoolean taskInvoked;
    public final JobWorker worker;
    public final JobFuture future;

    public static final ThreadPoolExecutor sExecutor;
    public final CountDownLatch doneSignal;
    public static Handler sHandler;

    public final AsyncTaskLoader owner;

    public AsyncJob(AsyncTaskLoader target) {
        this.owner = target;
        status = 1;
        cancelled = new AtomicBoolean();
        taskInvoked = new AtomicBoolean();
        worker = new JobWorker(this);
        future = new JobFuture(this, worker);
        doneSignal = new CountDownLatch(1);
    }

    /**
     * Posts the result to the main thread handler, creating the handler on first use.
     */
    public final void postResult(Object result) {
        Handler handler;
        // Creates the main-looper handler lazily under the class lock, so concurrent callers share
        // one instance.
        synchronized (AsyncJob.class) {
            if (sHandler == null) {
                sHandler = new Handler(
                        Looper.getMainLooper()
                );
            }

            handler = sHandler;
        }
        // Sends message code 1 carrying a JobResult, which wraps the result in a one-element
        // array.
        handler.obtainMessage(1, new JobResult(this, new Object[]{result})).sendToTarget();
    }

    @Override
    public final void run() {
        owner.forceLoad();
    }

    static {
        TaskThreadFactory threadFactory = new TaskThreadFactory(0);
        // The pool keeps 5 core threads and adds more, up to 128, only when the 10-slot queue is
        // full; a submission beyond that is rejected.
        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>(10);
        sExecutor = new ThreadPoolExecutor(5, 128, 1L, TimeUnit.SECONDS, queue,
                threadFactory);
    }
}
