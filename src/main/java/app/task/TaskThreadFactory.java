/*
 * Names each new thread with a prefix chosen by mode and a number from an atomic counter, so
 * concurrent calls never reuse a number.
 */
package app.task;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Mode 0 names threads "ModernAsyncTask #n" (counting from 1); any other mode names them
 * "arch_disk_io_n" (mode 1 counts from 0).
 */
public final class TaskThreadFactory implements ThreadFactory {
    public final int mode;
    public final AtomicInteger counter;

    public TaskThreadFactory(int mode) {
        this.mode = mode;
        // Modes other than 0 and 1 also start at 1, so their first thread is named arch_disk_io_1.
        if (mode == 1) {
            counter = new AtomicInteger(0);
        } else {
            counter = new AtomicInteger(1);
        }
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        if (mode == 0) {
            return new Thread(runnable, "ModernAsyncTask #" + counter.getAndIncrement());
        }
        Thread thread = new Thread(runnable);
        thread.setName("arch_disk_io_" + counter.getAndIncrement());
        return thread;
    }
}
