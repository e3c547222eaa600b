/*
 * Runs the items query for a DateRangeDialog as a coroutine body with no suspension points. invoke
 * builds a fresh instance bound to the same dialog and runs invokeSuspend, which returns the
 * cursor directly. Dates are packed from the dialog's calendars, the sign and tags come from the
 * dialog, and the exclude, all-tag and sort settings come from its preferences.
 */
package app.settings;

import android.content.SharedPreferences;

import app.database.ItemSeriesDao;
import app.format.PrefsReader;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CoroutineScope;

import java.util.Calendar;
import java.util.List;

/** Suspend block that queries the items in the date range of a {@link DateRangeDialog}. */
public final class SummaryWidgetLoader extends SuspendLambda implements Function2<Object, Object, Object> {

    public final DateRangeDialog dialog;

    public SummaryWidgetLoader(DateRangeDialog dialog, Continuation completion) {
        super(2, completion);
        this.dialog = dialog;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new SummaryWidgetLoader(this.dialog, completion);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // Each call works on a new instance, so repeated launches share no coroutine state.
        return ((SummaryWidgetLoader) create((CoroutineScope) p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object input) {
        // Rethrows if the coroutine was resumed with a failure, so the query never runs in that
        // case.
        ResultKt.throwOnFailure(input);
        DateRangeDialog dialog = this.dialog;
        Calendar start = dialog.start;
        // a start time of 0 queries without a date range
        boolean noRange = start.getTimeInMillis() == 0L;
        int startDate = 0;
        int endDate = 0;
        if (!noRange) {
            Intrinsics.checkNotNullParameter(start, "date");
            // Fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH, and the month is zero-based. For
            // example, year 100, month index 2 and day 15 pack to 51200 | 64 | 15 = 51279.
            startDate = (start.get(1) << 9) | (start.get(2) << 5) | start.get(5);
            Calendar end = dialog.end;
            Intrinsics.checkNotNullParameter(end, "date");
            endDate = end.get(1) << 9 | end.get(2) << 5 | end.get(5);
        }
        ItemSeriesDao dbHelper = ItemSeriesDao.sInstance;
        if (dbHelper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sInstance");
            throw null;
        }

        String[] itemColumns = ItemSeriesDao.itemColumns;
        List separators = PrefsReader.SEPARATORS;
        SharedPreferences pref = dialog.prefs;
        // The returned cursor is not closed here, so whoever receives it owns it.
        return dbHelper.queryItemsFiltered(itemColumns, -1, startDate, endDate, dialog.sign, dialog.tagMap, PrefsReader.isExcludeFilterTag(pref), PrefsReader.isAllFilterTag(pref), null, 0, PrefsReader.getSortOrder(pref).isAscending());
    }
}
