/*
 * Runnable that in mode 0 removes series whose date range ended before today and for which
 * ItemSeriesDao reports no items; other modes do nothing. For each such series it deletes both the
 * series row and the items rows tagged with its id. Today is packed into one int to bound the
 * query, and the cursor is closed on both the normal and the exception path.
 */
package app.settings;

import android.database.Cursor;

import app.database.DbEntityLoader;
import app.database.ItemSeriesDao;
import app.widget2.WidgetViewUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;

import kotlin.jvm.internal.Intrinsics;

public final class SeriesCleanupTask implements Runnable {
    public final int mode;

    public SeriesCleanupTask(int mode) {
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                Calendar calendar = new GregorianCalendar();
                int year = calendar.get(1);
                int month = calendar.get(2);
                int day = calendar.get(5);
                calendar.set(year, month, day, 0, 0, 0);
                calendar.set(14, 0);
                // Packs the date with the day in bits 0–4, the zero-based month in bits 5–8 and
                // the year from bit 9 up. For example, day 15 with month index 2 gives 15 + (2 <<
                // 5) = 79 in the low bits, with year << 9 added above.
                int today = (calendar.get(5) | (calendar.get(1) << 9) | (calendar.get(2) << 5)) + 0;
                DbEntityLoader dbEntityLoader = ItemSeriesDao.sSeriesItemsInstance;
                if (dbEntityLoader == null) {
                    // Accessing a DAO that was never initialised throws here instead of continuing
                    // with null.
                    Intrinsics.throwUninitializedPropertyAccessException("sInstance");
                    throw null;
                }
                String[] selectionArgs = {String.valueOf(today), String.valueOf(today)};
                String[] columns = ItemSeriesDao.seriesColumns;
                // Selects series that started before today and have a non-zero end date also
                // before today. Rows with end_date 0 are never selected, and a series ending today
                // is kept.
                Cursor cursor = dbEntityLoader.database.query("series", columns, "start_date < ? AND end_date != 0 AND end_date < ?", selectionArgs, null, null, null);
                Intrinsics.checkNotNullExpressionValue(cursor, "query(...)");
                try {
                    // drop ended series that no longer have items
                    while (cursor.moveToNext()) {
                        int seriesId = WidgetViewUtils.readRepeatingTransaction(cursor).id;
                        ItemSeriesDao itemSeriesDao = ItemSeriesDao.sInstance;
                        if (itemSeriesDao == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("sInstance");
                            throw null;
                        }
                        // Deletion happens only when the DAO reports no items for this series id;
                        // otherwise the ended series stays.
                        if (!itemSeriesDao.hasItemsInSeries(seriesId)) {
                            ItemSeriesDao itemSeriesDao2 = ItemSeriesDao.sSeriesItemsInstance;
                            if (itemSeriesDao2 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("sInstance");
                                throw null;
                            }
                            itemSeriesDao2.deleteSeries(seriesId);
                            DbEntityLoader dbEntityLoader2 = ItemSeriesDao.sInstance;
                            if (dbEntityLoader2 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("sInstance");
                                throw null;
                            }
                            // Items rows carrying this series id are deleted after the series row
                            // itself.
                            dbEntityLoader2.database.delete("items", "series_id= ?", new String[]{String.valueOf(seriesId)});
                        }
                    }
                } catch (Throwable th) {
                    // The caught throwable is rethrown, and the finally block passes it to
                    // closeQuietly so the cursor is still closed.
                    try {
                        throw th;
                    } finally {
                        WidgetViewUtils.closeQuietly(cursor, th);
                    }
                }
                WidgetViewUtils.closeQuietly(cursor, null);
                return;
            default:
                return;
        }
    }
}
