package transport;

import backend.BackendLookup;

import factory.ValueFactory;

import inject.ValueProvider;

import instances.StaticProvider;

import scheduling.DefaultTaskScheduler;
import scheduling.ModuleProvider;
import scheduling.TaskScheduler;

import store.EventRepository;
import store.SchemaHelper;
import store.SqlEventRepository;
import store.StoreConfig;
import store.StoreModule;

import sync.LockGuard;

import time.ClockDefaults;
import time.TimeSource;

import upload.JobScheduling;
import upload.UploadRunner;
import upload.UploadRunnerProvider;
import upload.WorkStarter;

import util.ColorMathKt;

import java.util.concurrent.Executor;

/**
 * One factory for three products, picked by variant; every get() builds a new object from the
 * providers' current values.
 */
public final class ComponentFactory implements ValueFactory {
    // 0 builds the runtime, 1 the scheduler, anything else the event repository.
    public final int variant;
    public final ValueProvider firstProvider;
    public final ValueProvider fourthProvider;
    public final ValueProvider secondProvider;
    public final ValueProvider thirdProvider;
    public final ValueProvider fifthProvider;

    /**
     * Variant 2 fixes the wall clock, uptime and store config providers; only the fourth and fifth
     * come from the caller.
     */
    public ComponentFactory(ValueProvider fourthProvider, ValueProvider fifthProvider) {
        this.variant = 2;
        StaticProvider wallTimeProvider = ClockDefaults.wallTimeProvider;
        ColorMathKt uptimeProvider = ClockDefaults.uptimeProvider;
        StaticProvider configProvider = StoreModule.configProvider;
        this.firstProvider = wallTimeProvider;
        this.secondProvider = uptimeProvider;
        this.thirdProvider = configProvider;
        this.fourthProvider = fourthProvider;
        this.fifthProvider = fifthProvider;
    }

    /**
     * Variant 1 builds the scheduler; the argument order must match the casts in get().
     */
    public ComponentFactory(ValueProvider firstProvider, ValueProvider secondProvider, ModuleProvider thirdProvider, ValueProvider fourthProvider, ValueProvider fifthProvider) {
        this.variant = 1;
        this.firstProvider = firstProvider;
        this.secondProvider = secondProvider;
        this.thirdProvider = thirdProvider;
        this.fourthProvider = fourthProvider;
        this.fifthProvider = fifthProvider;
    }

    /**
     * Variant 0 builds the runtime. schedulerFactory must yield a TaskScheduler, because get()
     * casts its result.
     */
    public ComponentFactory(ComponentFactory schedulerFactory, UploadRunnerProvider uploaderProvider, ModuleProvider workStarterProvider) {
        this.variant = 0;
        StaticProvider wallTimeProvider = ClockDefaults.wallTimeProvider;
        ColorMathKt uptimeProvider = ClockDefaults.uptimeProvider;
        this.firstProvider = wallTimeProvider;
        this.secondProvider = uptimeProvider;
        this.thirdProvider = schedulerFactory;
        this.fourthProvider = uploaderProvider;
        this.fifthProvider = workStarterProvider;
    }

    @Override
    public final Object get() {
        switch (this.variant) {
            case 0:
                return new TransportRuntime((TimeSource) this.firstProvider.get(), (TimeSource) this.secondProvider.get(), (TaskScheduler) this.thirdProvider.get(), (UploadRunner) this.fourthProvider.get(), (WorkStarter) this.fifthProvider.get());
            case 1:
                return new DefaultTaskScheduler((Executor) this.firstProvider.get(), (BackendLookup) this.secondProvider.get(), (JobScheduling) this.thirdProvider.get(), (EventRepository) this.fourthProvider.get(), (LockGuard) this.fifthProvider.get());
            default:
                // The fifth provider is handed over as a provider, not resolved here like the
                // other four.
                return new SqlEventRepository((TimeSource) this.firstProvider.get(), (TimeSource) this.secondProvider.get(), (StoreConfig) this.thirdProvider.get(), (SchemaHelper) this.fourthProvider.get(), this.fifthProvider);
        }
    }
}
