/*
 * Three year display choices: short, none or long.
 */
package app.format;

public enum YearFormat {
    YEAR_FORMAT_SHORT,
    YEAR_FORMAT_NONE,
    YEAR_FORMAT_LONG,
}
