package app.data;

import app.settings.ActionTask;

import android.util.SparseArray;

import com.velbenor.VelbeNorApp;

/**
 * Holds data read from the expense records; {@link #reload()} runs the load on the app executor.
 */
public final class ExpenseQueryHelper {
    public final SparseArray cache = new SparseArray();
    public int version = 0;

    // Columns to load instead of using *
    public static final String[] COLUMNS = new String[]{
            "category_id",
            "memo"};
    /**
     * Shared single instance; cache and version belong to it.
     */
    public static final ExpenseQueryHelper INSTANCE = new ExpenseQueryHelper();

    /**
     * Submits a reload task to the app executor.
     */
    public final void reload() {
        // Returns at once; the load itself runs later on VelbeNorApp.backgroundExecutor, not on the
        // calling thread.
        ActionTask task = new ActionTask(1, this);
        VelbeNorApp.backgroundExecutor.submit(task);
    }
}
