/*
 * Supplies the weekly variant of a segment list. Any day key is rounded back to the preferred
 * first day of its week, the range runs six days on from there, and titles show a start–end span
 * that prints the year only once when both ends share it.
 */
package app.settings;

import app.format.AmountFormatUtils;
import app.format.DateLayout;
import app.format.DateOrder;
import app.format.PrefsReader;
import app.format.ViewFormatter;
import app.format.YearFormat;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/** list fragment that displays weekly total. */
public final class WeekReportFragment extends SegmentListFragment {

    @Override
    public final int getEmptyTitleRes() {
        return 2131755297;
    }

    @Override
    public final int getTitleRes() {
        return 2131755298;
    }

    @Override
    public final int getDateKey(int position) {
        GregorianCalendar cal = calendar;
        AmountFormatUtils.fromDateInt(position, cal);
        // subtract days till start of week
        List separators = PrefsReader.SEPARATORS;
        int firstDayOfWeek = PrefsReader.getWeekStart(this.getPreferences());
        // Subtracting 1 from DAY_OF_WEEK makes Sunday 0, and adding 7 keeps the value non-negative
        // before the % 7. For example, with a week start of 1, a Wednesday (4) goes back (4 - 1 -
        // 1 + 7) % 7 = 2 days.
        cal.add(Calendar.DAY_OF_MONTH, -((cal.get(Calendar.DAY_OF_WEEK) - 1 - firstDayOfWeek + 7) % 7));
        return AmountFormatUtils.toDateInt(cal);
    }

    @Override
    public final int getMaxCount(int endDate) {
        // add six days to start day
        GregorianCalendar cal = calendar;
        AmountFormatUtils.fromDateInt(endDate, cal);
        // Six days after the week's first day is its last day; the calendar carries the addition
        // across month and year ends.
        cal.add(Calendar.DAY_OF_MONTH, 6);
        return AmountFormatUtils.toDateInt(cal);
    }

    @Override
    public final StringBuilder buildTitle(int groupPosition) {
        // append start/end date
        StringBuilder sb = new StringBuilder();
        // When a start date is set, the first shown day is clamped to it, so a partial first week
        // begins at the range start.
        int d1 = startDate > 0 ? Math.max(groupPosition, startDate) : groupPosition,
                d2 = getLimitedPosition(groupPosition);
        int year1 = d1 >> 9 & 0xFFF,
                year2 = d2 >> 9 & 0xFFF;
        boolean yearFirst = getDateFormatPref() == DateOrder.YMD;
        // For orders other than YMD, the year is dropped from the first date when both years
        // match; for YMD it is dropped from the second. Either way, a same-year span shows the
        // year once.
        ViewFormatter.appendDate(d1, getDateFormatPref(), this.separator,
                !yearFirst && year2 == year1 ? YearFormat.YEAR_FORMAT_NONE
                        : YearFormat.YEAR_FORMAT_LONG, sb);
        sb.append(" – ");
        ViewFormatter.appendDate(d2, this.getDateFormatPref(), this.separator,
                yearFirst && year2 == year1 ? YearFormat.YEAR_FORMAT_NONE
                        : YearFormat.YEAR_FORMAT_LONG, sb);
        return sb;
    }

    @Override
    public final PeriodType getLastSegmentType() {
        return PeriodType.WEEK;
    }

    @Override
    public final DateLayout createDateFormatter() {
        return DateLayout.TYPE_DAY_MONTH_LONG_YEAR;
    }
}
