package app.async;

import androidx.lifecycle.ViewModel;

import app.collection.SparseObjectArray;

/**
 * ViewModel that cancels its registered {@link Cancellable}s when it is cleared.
 */
public final class CancellableViewModel extends ViewModel {
    /**
     * Every value stored here must be a Cancellable, because onCleared casts each one without
     * checking.
     */
    public final SparseObjectArray callbacks = new SparseObjectArray();
    public boolean isCancelled = false;

    @Override
    public final void onCleared() {
        SparseObjectArray list = callbacks;

        // Cancels with true, allowing interruption of running work, before the entries are
        // dropped.
        for (int i = 0, n = list.size; i < n; i++) {
            ((Cancellable) list.values[i]).cancel(true);
        }
        // Empty the array: drop all values and reset the size
        int n = list.size;
        Object[] values = list.values;
        // Nulling the slots releases the references; resetting size alone would keep them
        // reachable.
        for (int i = 0; i < n; i++) {
            values[i] = null;
        }
        list.size = 0;
    }
}
