/*
 * Year-level variant of SegmentListFragment. Titles come from DateStyle.yearStyle, segment keys
 * are the first day of a year, and the end bound is the last day of the start date's year.
 */
package app.settings;

import app.format.AmountFormatUtils;
import app.format.DateLayout;
import app.format.DateOrder;
import app.format.DateStyle;
import app.format.DateStyleFormatter;

import java.util.GregorianCalendar;

public final class YearPeriodFormatter extends SegmentListFragment {
    @Override
    public final StringBuilder buildTitle(int position) {
        DateStyleFormatter fmt = DateStyle.yearStyle;
        DateOrder order = getDateFormatPref();
        char sep = this.separator;
        StringBuilder sb = new StringBuilder();
        fmt.format(position, order, sep, sb);
        return sb;
    }

    @Override
    public final int getEmptyTitleRes() {
        return 2131755300;
    }

    @Override
    public final int getTitleRes() {
        return 2131755301;
    }

    @Override
    public final DateLayout createDateFormatter() {
        return DateLayout.TYPE_YEAR;
    }

    // first day of the year of the given packed date
    @Override
    public final int getDateKey(int baseDate) {
        // Keeps only the year bits of the packed date and sets month index 0 and day 1, so every
        // date within one year maps to the same key.
        return ((baseDate >> 9) & 0xFFF) << 9 | 0 << 5 | 1;
    }

    @Override
    public final PeriodType getLastSegmentType() {
        return PeriodType.YEAR;
    }

    @Override
    public final int getMaxCount(int startDate) {
        GregorianCalendar cal = this.calendar;
        AmountFormatUtils.fromDateInt(startDate, cal);
        cal.add(1, 1);
        cal.set(2, 0);
        // Day 0 of January of the next year rolls back, on the default lenient calendar, to the
        // last day of the month before. The result is therefore the last day of startDate's year.
        cal.set(5, 0);
        return AmountFormatUtils.toDateInt(cal);
    }
}
