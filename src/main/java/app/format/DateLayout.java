/*
 * Three date layouts: day, month and long year; month and long year; year alone.
 */
package app.format;

public enum DateLayout {
    TYPE_DAY_MONTH_LONG_YEAR, TYPE_MONTH_LONG_YEAR, TYPE_YEAR
}
