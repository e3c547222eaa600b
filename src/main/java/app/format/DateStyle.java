/*
 * Base for writing a packed date into a StringBuilder, with three shared DateStyleFormatter
 * instances: full date (kind 0), month and year (kind 1), and year alone (kind 2).
 */
package app.format;

public abstract class DateStyle {
    public static final DateStyleFormatter dayMonthYearStyle;
    public static final DateStyleFormatter monthYearStyle;
    public static final DateStyleFormatter yearStyle;

    public abstract StringBuilder format(int encodedDate, DateOrder dateFormatPref, char dateSeparator, StringBuilder sb);

    static {
        dayMonthYearStyle = new DateStyleFormatter(0);
        monthYearStyle = new DateStyleFormatter(1);
        yearStyle = new DateStyleFormatter(2);
    }
}
