/*
 * Builds a two-level tally for memo suggestions: a SparseArray keyed by category id holds, per
 * category, a SimpleArrayMap from memo text to its MemoStat.
 */
package app.schema;

import android.util.SparseArray;

import androidx.collection.SimpleArrayMap;

import app.data.MemoStat;

/**
 * Counts memo use per category for the memo suggestions.
 */
public final class SchemaInitializer {
    private SchemaInitializer() {
    }

    /**
     * Adds one use of memo to the category's map of memo to MemoStat, creating both as needed.
     */
    public static void addValue(SparseArray categoryMemos, int categoryId, String memo) {
        // The outer array is raw, so its values are cast and must be these maps. Calling
        // addValue(map, 3, "Lunch") twice leaves one MemoStat for "Lunch" under category 3, its
        // count raised by two.
        @SuppressWarnings("unchecked")
        SimpleArrayMap<String, MemoStat> memos = (SimpleArrayMap<String, MemoStat>) categoryMemos.get(categoryId);
        if (memos == null) {
            memos = new SimpleArrayMap<>();
            categoryMemos.put(categoryId, memos);
        }
        MemoStat stat = memos.get(memo);
        if (stat == null) {
            stat = new MemoStat();
            stat.memo = memo;
            memos.put(memo, stat);
        }
        stat.count++;
    }
}
