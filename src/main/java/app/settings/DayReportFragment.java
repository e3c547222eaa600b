/*
 * Supplies the daily variant of a segment list. Each group key is a packed day in its own right,
 * the range ends on the given end date, and a group title shows the formatted date followed by the
 * short weekday name. The short weekday names are fetched once in onCreate, which must run before
 * any title is built.
 */
package app.settings;

import android.os.Bundle;

import app.format.DateLayout;
import app.format.ViewFormatter;
import app.format.YearFormat;

import kotlin.jvm.internal.Intrinsics;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/** list fragment that displays daily total. */
public final class DayReportFragment extends SegmentListFragment {
    public String[] weekdays;

    @Override
    public final int getEmptyTitleRes() {
        return 2131755291;
    }

    @Override
    public final int getTitleRes() {
        return 2131755292;
    }

    @Override
    public final int getDateKey(int position) {
        // Day keys need no rounding, so each position maps to itself.
        return position;
    }

    @Override
    public final int getMaxCount(int endDate) {
        return endDate;
    }

    @Override
    public final StringBuilder buildTitle(int groupPosition) {
        StringBuilder sb = new StringBuilder();
        // append date
        ViewFormatter.appendDate(groupPosition, this.getDateFormatPref(), this.separator,
                YearFormat.YEAR_FORMAT_LONG, sb);
        sb.append(" (");
        // append day of week
        Calendar cal = calendar;
        Intrinsics.checkNotNullParameter(cal, "cal");
        // Unpacks the key with the year in bits 9 and up, the month in bits 5 to 8 and the day in
        // bits 0 to 4. For example, 51279 gives year 100, month 2 and day 15.
        int year = groupPosition >> 9 & 0xFFF, month = groupPosition >> 5 & 0xF, date = groupPosition & 0x1F;
        cal.set(year, month, date);
        String[] weekdays = this.weekdays;
        if (weekdays == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mShortWeekdays");
            throw null;
        }
        // DAY_OF_WEEK runs from 1 to 7 and getShortWeekdays is indexed the same way, so no offset
        // is needed.
        sb.append(weekdays[cal.get(Calendar.DAY_OF_WEEK)]).append(")");
        return sb;
    }

    @Override
    public final PeriodType getLastSegmentType() {
        return PeriodType.DAY;
    }

    @Override
    public final DateLayout createDateFormatter() {
        return DateLayout.TYPE_DAY_MONTH_LONG_YEAR;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] weekdays = DateFormatSymbols.getInstance().getShortWeekdays();
        Intrinsics.checkNotNullExpressionValue(weekdays, "getShortWeekdays(...)");
        this.weekdays = weekdays;
    }
}
