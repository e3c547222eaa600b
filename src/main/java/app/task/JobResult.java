/*
 * Pairs the posting job with the values handed to the handler.
 */
package app.task;

public final class JobResult {
    public final AsyncJob job;
    public final Object[] data;

    public JobResult(AsyncJob target, Object... data) {
        this.job = target;
        this.data = data;
    }
}
