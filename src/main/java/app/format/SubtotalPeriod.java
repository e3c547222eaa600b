/*
 * Subtotal periods all, month, week or day, each tied to its stored preference string.
 */
package app.format;

public enum SubtotalPeriod {
    ALL("all"),
    MONTH("month"),
    WEEK("week"),
    DAY("day");

    public static final ViewFormatter parser = new ViewFormatter(8);
    public final String prefValue;

    SubtotalPeriod(String str) {
        this.prefValue = str;
    }
}
