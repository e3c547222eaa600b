/*
 * Six period kinds; YearPeriodFormatter reports YEAR as its last segment type.
 */
package app.settings;

public enum PeriodType {
    NONE,
    DAY,
    WEEK,
    MONTH,
    YEAR,
    CATEGORY
}
