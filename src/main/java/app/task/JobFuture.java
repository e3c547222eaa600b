/*
 * Wraps a JobWorker in a FutureTask and posts the outcome through the AsyncJob once it finishes,
 * unless the worker already started. A finished result is posted as is, a cancellation as null,
 * and an execution failure is rethrown with its cause.
 */
package app.task;

import android.util.Log;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public final class JobFuture extends FutureTask {
    public final AsyncJob job;

    public JobFuture(AsyncJob target, JobWorker worker) {
        super(worker);
        this.job = target;
    }

    @Override
    public final void done() {
        final AsyncJob job = this.job;

        try{
            Object result = this.get();

            // JobWorker.call sets taskInvoked first and posts from its finally block, so this
            // check prevents a second post.
            if (!job.taskInvoked.get()) {
                job.postResult(result);
            }
        } catch (InterruptedException e) {
            Log.w("AsyncTask", e);
        } catch (ExecutionException e) {
            throw new RuntimeException("An error occurred while executing doInBackground()", e.getCause());
        } catch (CancellationException e) {
            if (!job.taskInvoked.get()) {
                job.postResult(null);
            }
        } catch (Throwable e) {
            throw new RuntimeException("An error occurred while executing doInBackground()", e);
        }
    }
}
