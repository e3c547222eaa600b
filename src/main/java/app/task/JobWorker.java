/*
 * Runs an AsyncJob's load: marks the job invoked, calls the loader's loadInBackground at
 * background priority, and posts the result from finally.
 */
package app.task;

import android.os.Binder;

import java.util.concurrent.Callable;

public final class JobWorker implements Callable {
    public Object[] params;

    public final AsyncJob owner;

    public JobWorker(AsyncJob target) {
        this.owner = target;
    }

    @Override
    public final Object call() {
        AsyncJob job = owner;
        job.taskInvoked.set(true);

        Object result = null;
        try {
            android.os.Process.setThreadPriority(10);
            result = job.owner.loadInBackground();
            Binder.flushPendingCommands();
        } catch (Throwable t) {
            // On failure, marks the job cancelled before rethrowing; finally then posts null.
            job.cancelled.set(true);
            throw t;
        } finally {
            job.postResult(result);
        }

        return result;
    }
}
