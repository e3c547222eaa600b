/*
 * A SparseIntArray whose append, put, delete and removeAt each throw IllegalArgumentException.
 * Those mutating calls therefore fail on any instance, while the reading methods are inherited
 * unchanged.
 */
package app.format;

import android.util.SparseIntArray;

public final class ImmutableSparseIntArray extends SparseIntArray {
    @Override
    public final void append(int key, int value) {
        throw new IllegalArgumentException();
    }

    @Override
    public final void put(int i, int i2) {
        throw new IllegalArgumentException();
    }

    @Override
    public final void delete(int i) {
        throw new IllegalArgumentException();
    }

    @Override
    public final void removeAt(int index) {
        throw new IllegalArgumentException();
    }
}
