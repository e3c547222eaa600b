/*
 * Compares two objects by the field that kind selects, and that choice also fixes the type
 * expected for both arguments.
 */
package app.settings;

import app.chart.PieSlice;
import app.data.MemoStat;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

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
        // An unknown kind fails only when compare is first called, with IllegalStateException;
        // arguments of the wrong type fail with ClassCastException.
        return switch (kind) {
            // compareValues orders null before any non-null value, so categories without a name
            // sort first.
            case CATEGORY_NAME ->
                // Category → name
                ComparisonsKt.compareValues(((Category) o).name, ((Category) o1).name);

            case GRAPH_Y_VALUE ->
                // GraphValue → yValue
                ComparisonsKt.compareValues(((GraphValue) o).yValue, ((GraphValue) o1).yValue);

            // Swapping the arguments reverses the order without needing a separate reversed
            // comparator.
            case MEMO_USAGE_COUNT ->
                // MemoStat → count, reversed (highest count first)
                ComparisonsKt.compareValues(((MemoStat) o1).count, ((MemoStat) o).count);

            case PIE_SLICE_VALUE ->
                // PieSlice → value, reversed (largest slice first)
                ComparisonsKt.compareValues(((PieSlice) o1).value, ((PieSlice) o).value);

            default -> throw new IllegalStateException();
        };
    }
}
