package app.settings;

import android.util.SparseIntArray;

/**
 * Actions on a multi-item selection; restoreState receives previously saved state as a
 * SparseIntArray.
 */
public interface SelectionListener {
    void clear();

    void deleteItems();

    void restoreState(SparseIntArray state);

    void selectAll();
}
