package app.format;

public abstract class DateStyle {
    /**
     * Shared instances; kind 2 has no case of its own and uses the default branch of format.
     */
    public static final DateStyleFormatter yearStyle;
    public static final DateStyleFormatter dayMonthStyle;
    public static final DateStyleFormatter dayStyle;

    public abstract StringBuilder format(int encodedDate, DateOrder dateFormatPref, char dateSeparator, StringBuilder sb);

    static {
        yearStyle = new DateStyleFormatter(0);
        dayMonthStyle = new DateStyleFormatter(1);
        dayStyle = new DateStyleFormatter(2);
    }
}
