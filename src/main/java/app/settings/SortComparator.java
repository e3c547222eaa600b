package app.settings;

import android.support.v4.media.session.a_2;

import app.chart.PieSlice;
import app.data.MemoStat;

import recycler.ItemRow;

import java.util.Comparator;

/**
 * Single Comparator carrying several comparison strategies selected by a kind constant.
 */
public final class SortComparator implements Comparator {
    private static final int CATEGORY_NAME = 0;
    private static final int GRAPH_Y_VALUE = 1;
    private static final int MEMO_USAGE_COUNT = 2;
    private static final int PIE_SLICE_VALUE = 3;

    public final int kind;

    public SortComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object o, Object o1) {
        return switch (kind) {
            case CATEGORY_NAME ->
                // Category → name
                a_2.g(((Category) o).name, ((Category) o1).name);

            case GRAPH_Y_VALUE ->
                // GraphValue → yValue
                a_2.g(((GraphValue) o).yValue, ((GraphValue) o1).yValue);

            case MEMO_USAGE_COUNT ->
                // MemoStat → count, reversed (highest count first)
                a_2.g(((MemoStat) o1).count, ((MemoStat) o).count);

            case PIE_SLICE_VALUE ->
                // PieSlice → value, reversed (largest slice first)
                a_2.g(((PieSlice) o1).value, ((PieSlice) o).value);

            default -> {
                // ItemRow ordering: rows without a view last, pinned first, then descending priority, then ascending order
                ItemRow a = (ItemRow) o;
                ItemRow b = (ItemRow) o1;
                if ((a.view == null) != (b.view == null)) yield a.view == null ? 1 : -1;
                if (a.pinned != b.pinned) yield a.pinned ? -1 : 1;
                int cmp = b.priority - a.priority;
                yield cmp != 0 ? cmp : (a.order - b.order);
            }
        };
    }
}
