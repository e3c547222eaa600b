/*
 * Recurrence frequencies daily, weekly and monthly, with periodCode values 1, 2 and 3.
 */
package app.format;

public enum RecurrenceFrequency {
    FREQ_DAILY(1),
    FREQ_WEEKLY(2),
    FREQ_MONTHLY(3);

    public static final ViewFormatter parser = new ViewFormatter(12);
    public final int periodCode;

    RecurrenceFrequency(int num) {
        this.periodCode = num;
    }
}
