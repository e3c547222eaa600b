/*
 * Presents the source adapter's topMemos list as a read-only cursor whose column names come from
 * MEMO_COLUMNS. The row count is the list size, and a string read returns the entry at the current
 * position.
 */
package app.settings;

import android.database.AbstractCursor;

// Exposes the adapter's most used memos as a single-column string cursor
public final class TopMemoCursor extends AbstractCursor {
    public final MemoSuggestAdapter source;

    public TopMemoCursor(MemoSuggestAdapter source) {
        super();
        this.source = source;
    }

    @Override
    public String[] getColumnNames() {
        return MemoSuggestAdapter.MEMO_COLUMNS;
    }

    @Override
    public int getCount() {
        return this.source.topMemos.size();
    }

    @Override
    public double getDouble(int column) {
        // The numeric getters always return zero and isNull is always false; only the string
        // getter carries data.
        return 0.0;
    }

    @Override
    public float getFloat(int column) {
        return 0.0f;
    }

    @Override
    public int getInt(int column) {
        return 0;
    }

    @Override
    public long getLong(int column) {
        return 0;
    }

    @Override
    public short getShort(int column) {
        return 0;
    }

    @Override
    public String getString(int column) {
        // A position past the end of the list gives an empty string instead of throwing, and the
        // column index is ignored, so every column reads the same memo.
        return this.getPosition() < this.source.topMemos.size() ? this.source.topMemos.get(this.getPosition()) : "";
    }

    @Override
    public boolean isNull(int column) {
        return false;
    }
}
