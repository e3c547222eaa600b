package transport;

import app.settings.ActionTask;

import android.content.Context;

import destination.Destination;

import encoding.EncodingComponent;

import format.EncodingName;

import scheduling.TaskScheduler;

import time.TimeSource;

import upload.UploadRunner;
import upload.WorkStarter;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Set;

public final class TransportRuntime {
    /**
     * Set once by initialize and read without a lock, which is why it is volatile.
     */
    public static volatile RuntimeComponent instance;
    public final TimeSource monotonicClock;
    public final TaskScheduler scheduler;
    public final UploadRunner uploader;
    public final TimeSource wallClock;

    /**
     * Construction already queues a task on the work starter's executor, so building the runtime
     * starts work.
     */
    public TransportRuntime(TimeSource wallClock, TimeSource monotonicClock, TaskScheduler scheduler, UploadRunner uploader, WorkStarter workStarter) {
        this.wallClock = wallClock;
        this.monotonicClock = monotonicClock;
        this.scheduler = scheduler;
        this.uploader = uploader;
        workStarter.getClass();
        ActionTask actionTask = new ActionTask(2, workStarter);
        workStarter.executor.execute(actionTask);
    }

    /**
     * Throws IllegalStateException until initialize has run; each call asks the component's
     * provider for the runtime.
     */
    public static TransportRuntime getInstance() {
        RuntimeComponent component = instance;
        if (component != null) {
            return (TransportRuntime) component.runtimeProvider.get();
        }
        throw new IllegalStateException("Not initialized!");
    }

    /**
     * Double-checked locking: only the first call that sees a null instance builds the component;
     * later contexts are ignored.
     */
    public static void initialize(Context context) {
        if (instance == null) {
            synchronized (TransportRuntime.class) {
                if (instance == null) {
                    RuntimeComponentBuilder builder = new RuntimeComponentBuilder();
                    context.getClass();
                    builder.context = context;
                    instance = builder.build();
                }
            }
        }
    }

    public EncodingComponent newBuilder(Destination destination) {
        Set setUnmodifiableSet;
        // Encoding-aware destinations offer every supported encoding; any other destination offers
        // only proto.
        if (destination instanceof EncodingAwareDestination) {
            destination.getClass();
            setUnmodifiableSet = Collections.unmodifiableSet(Destination.SUPPORTED_ENCODINGS);
        } else {
            setUnmodifiableSet = Collections.singleton(new EncodingName("proto"));
        }
        EncodingComponent builder = TransportTarget.builder();
        destination.getClass();
        builder.setBackendName("cct");
        // Example: endpoint e with key k gives the bytes of 1$e\k; the same endpoint with a null
        // key gives 1$e\.
        String endpoint = destination.endpoint;
        String apiKey = destination.apiKey;
        // Extras are "1$" + endpoint + "\" + key, or absent when both parts are missing.
        builder.extras = apiKey == null && endpoint == null ? null
                : ("1$" + endpoint + "\\" + (apiKey == null ? "" : apiKey)).getBytes(Charset.forName("UTF-8"));
        return new EncodingComponent(setUnmodifiableSet, builder.build(), this, 6);
    }
}
