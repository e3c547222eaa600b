/*
 * Immutable pairing of a slice label with its long amount for the pie chart.
 */
package app.chart;

/**
 * One slice of the pie chart: a label and its amount.
 */
public final class PieSlice {
    public final String label;
    public final long value;

    public PieSlice(String label, long value) {
        this.label = label;
        this.value = value;
    }
}
