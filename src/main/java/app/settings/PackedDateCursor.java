/*
 * Exposes the int keys of a SparseArray as a read-only, single-column cursor, sorted ascending or,
 * when sortOrder is false, descending. Every getter except the unsupported double, float and short
 * ones returns the key at the current position, whatever column is asked, and no value is ever
 * null. The position is tracked by onMove, which AbstractCursor calls as the cursor moves.
 */
package app.settings;

import android.database.AbstractCursor;
import android.util.SparseArray;

import java.util.Arrays;
import java.util.NoSuchElementException;

public final class PackedDateCursor extends AbstractCursor {
    public PackedDateCursor(SparseArray dataMap, boolean sortOrder) {
        int size = dataMap.size();
        int[] keyArray = new int[size];
        for(int index = 0; index < size; ++index) {
            keyArray[index] = dataMap.keyAt(index);
        }
        Arrays.sort(keyArray);
        this.keys = keyArray;
        if(!sortOrder) {
            // Reverse the sorted keys in place
            int half = size / 2;
            // Swaps keys[i] with keys[start], with i going up from 0 to half-1 while start walks
            // down from size-1; flag turns false on the last pair and ends the loop. For example,
            // [1,2,3,4,5] gives half 2, swaps (0,4) and (1,3), and ends as [5,4,3,2,1] with the
            // middle unchanged. Sizes 0 and 1 skip the loop because lastIndex is below 0.
            boolean flag = true;
            int lastIndex = half - 1;
            if(lastIndex >= 0) {
                int start = size - 1;
                int end = lastIndex;
                if (end < 0) {
                    flag = false;
                }
                int i;
                if (flag) {
                    i = 0;
                }
                else {
                    i = end;
                }
                while(flag) {
                    int j;
                    if (i == end) {
                        if (!flag) {
                            throw new NoSuchElementException();
                        }
                        flag = false;
                        j = i;
                    }
                    else {
                        j = i + 1;
                    }

                    int temp = this.keys[i];
                    this.keys[i] = this.keys[start];
                    this.keys[start] = temp;
                    --start;
                    i = j;
                }
            }
        }
    }

    public String[] getColumnNames() {
        return COLUMN_NAMES;
    }

    public int getCount() {
        return this.keys.length;
    }

    public double getDouble(int column) {
        throw new UnsupportedOperationException();
    }

    public float getFloat(int column) {
        throw new UnsupportedOperationException();
    }

    /**
     * The column is ignored. position starts at 0, so a read before any move returns keys[0], and
     * on an empty cursor it throws ArrayIndexOutOfBoundsException.
     */
    public int getInt(int column) {
        return this.keys[this.position];
    }

    public long getLong(int column) {
        int index = this.getInt(column);
        long longVal = (long)index;
        return longVal;
    }

    public short getShort(int column) {
        throw new UnsupportedOperationException();
    }

    public String getString(int column) {
        int index = this.getInt(column);
        String stringVal = String.valueOf(index);
        return stringVal;
    }

    public boolean isNull(int column) {
        return false;
    }

    /**
     * AbstractCursor calls this only for positions from 0 to getCount()-1, so the move is always
     * accepted.
     */
    public boolean onMove(int oldPosition, int newPosition) {
        this.position = newPosition;
        return true;
    }

    public final int[] keys;
    public int position;
    public static final String[] COLUMN_NAMES = new String[] { "packed_date" };
}
