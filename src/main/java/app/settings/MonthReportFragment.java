/*
 * Supplies the monthly variant of a segment list. Group keys are rounded to the first day of their
 * month, the range runs to that month's last day, and titles show the month and year.
 */
package app.settings;

import app.format.AmountFormatUtils;
import app.format.DateLayout;
import app.format.DateStyle;

import java.util.Calendar;
import java.util.GregorianCalendar;

/** list fragment that displays monthly total. */
public final class MonthReportFragment extends SegmentListFragment {

    @Override
    public final int getEmptyTitleRes() {
        return 2131755294;
    }

    @Override
    public final int getTitleRes() {
        return 2131755295;
    }

    /**
     * Keeps the year and month bits and forces the day to 1. For example, key 51279 (year 100,
     * month 2, day 15) becomes 51200 | 64 | 1 = 51265.
     */
    @Override
    public final int getDateKey(int position) {
        // first day of the month
        return (position >> 5 & 0xF) << 5 | (position >> 9 & 0xFFF) << 9 | 1;
    }

    @Override
    public final int getMaxCount(int endDate) {
        // add one month to start day
        GregorianCalendar cal = calendar;
        AmountFormatUtils.fromDateInt(endDate, cal);
        cal.add(Calendar.MONTH, 1);
        // The calendar is lenient, so day 0 of the following month rolls back to the last day of
        // the original month.
        cal.set(Calendar.DAY_OF_MONTH, 0);  // move to last day of last month
        return AmountFormatUtils.toDateInt(cal);
    }

    @Override
    public final StringBuilder buildTitle(int groupPosition) {
        // format the month
        StringBuilder sb = new StringBuilder();
        DateStyle.monthYearStyle.format(groupPosition, this.getDateFormatPref(), this.separator, sb);
        return sb;
    }

    @Override
    public final DateLayout createDateFormatter() {
        return DateLayout.TYPE_MONTH_LONG_YEAR;
    }

    @Override
    public final PeriodType getLastSegmentType() {
        return PeriodType.MONTH;
    }
}
