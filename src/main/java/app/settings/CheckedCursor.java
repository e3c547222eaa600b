/*
 * Wraps a cursor to add a virtual "checked" column at index 101. Its value is looked up in a
 * SparseIntArray by the row's _id, and every other column passes through to the wrapped cursor.
 */
package app.settings;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.util.SparseIntArray;

import kotlin.jvm.internal.Intrinsics;

public final class CheckedCursor extends CursorWrapper {
    public CheckedCursor(Cursor cursor, SparseIntArray checkedMap) {
        super(cursor);
        this.checkedMap = checkedMap;
        // The _id index is looked up once, through the overridden getColumnIndex, which hands
        // "_id" on to the wrapped cursor.
        this.idColumn = this.getColumnIndex("_id");
    }

    public int getColumnIndex(String columnName) {
        Intrinsics.checkNotNullParameter(columnName, "columnName");
        return Intrinsics.areEqual("checked", columnName) ? 101 : super.getColumnIndex(columnName);
    }

    public int getColumnIndexOrThrow(String columnName) {
        Intrinsics.checkNotNullParameter(columnName, "columnName");
        return Intrinsics.areEqual("checked", columnName) ? 101 : super.getColumnIndexOrThrow(columnName);
    }

    public int getInt(int columnIndex) {
        if (columnIndex == 101) {
            SparseIntArray map = this.checkedMap;
            Intrinsics.checkNotNull(map);
            // Rows missing from the map read as 0; for example, an _id of 7 with no entry gives 0.
            return map.get(this.getInt(this.idColumn), 0);
        } else {
            return super.getInt(columnIndex);
        }
    }

    public String getString(int columnIndex) {
        if (columnIndex == 101) {
            // The virtual column is returned as its number in text, for example "1". Real columns
            // are null-checked, so a NULL value there throws.
            String checkedValue = String.valueOf(this.getInt(columnIndex));
            return checkedValue;
        } else {
            String value = super.getString(columnIndex);
            Intrinsics.checkNotNull(value);
            return value;
        }
    }

    public final SparseIntArray checkedMap;
    public final int idColumn;
}
