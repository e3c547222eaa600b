package app.settings;

import android.database.Cursor;
import android.util.SparseIntArray;

import androidx.collection.SimpleArrayMap;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.ListIterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.database.CurrencyRegistry;
import app.database.DbEntityLoader;
import app.database.ItemSeriesDao;
import app.widget2.WidgetViewUtils;

/**
 * Provides items of the repeating transaction series by adding new items
 * to the items table.
 *
 */
public abstract class SeriesExpander
{
    /**
     * These columns are enough to key existing series occurrences by series ID and date.
     */
    public static final String[] projection = new String[]
        {"_id", "item_date", "series_id"};
    /**
     * With a single worker thread, submitted tasks run one at a time, in submission order.
     */
    public static final ExecutorService executor = Executors.newFixedThreadPool(1);

    /**
     * Expands the repeating transaction series.
     *
     * @param first the first date that occurs
     * @param last the last date that occurs
     * @param seriesId the ID of the series to expand, or 0 for all
     */
    public static void expandSeries(GregorianCalendar first, GregorianCalendar last, int seriesId)
    {
        // An empty range inserts nothing.
        if (first.after(last))
            return;
        // load items in range
        SimpleArrayMap itemMap = new SimpleArrayMap();
        ItemSeriesDao item = ItemSeriesDao.sInstance;
        // Dates are packed as year<<9 | month<<5 | day, with a zero-based month. For example, 15
        // March 2024 is 2024*512 + 2*32 + 15 = 1036367. Day uses 5 bits and month 4 bits, so
        // packed values sort in date order.
        int dateFrom = (first.get(Calendar.YEAR) << 9) | (first.get(Calendar.MONTH) << 5) |
            first.get(Calendar.DAY_OF_MONTH);
        int dateTo = (last.get(Calendar.YEAR) << 9) | (last.get(Calendar.MONTH) << 5) |
            last.get(Calendar.DAY_OF_MONTH);
        Cursor c = item.queryItemsFiltered(projection, -1, dateFrom, dateTo, 0, null,
                                           false, false, null, seriesId, null);
        try
        {
            int idIndex = c.getColumnIndex("_id");
            int seriesIndex = c.getColumnIndex("series_id");
            int dateIndex = c.getColumnIndex("item_date");
            while (c.moveToNext())
            {
                // Series ID 0 marks a one-time item. Only series occurrences go into the map.
                int id = c.getInt(seriesIndex);
                if (id == 0)
                    continue;  // only one-time transaction
                if (seriesId != 0 && seriesId != id)
                    continue;  // different series id
                int itemId = c.getInt(idIndex);
                int date = c.getInt(dateIndex);
                Item it = new Item(itemId, date, 0, 0, "", 0,
                                   new SparseIntArray(), new SparseIntArray(), id);
                // Keying by series and date lets the loop below skip dates that already have an
                // item, so running the expansion again adds no duplicates.
                itemMap.put(new SeriesItemKey(id, date), it);
            }
        } catch (Throwable e) {
            // The cursor is closed on both the error path and the normal path below. The error is
            // rethrown after closing.
            WidgetViewUtils.closeQuietly(c, e);
            throw e;
        }
        WidgetViewUtils.closeQuietly(c, null);
        // load repeating transaction series
        ArrayList seriesList = new ArrayList();
        if (seriesId == 0)
        {
            // load all series that overlap the date range
            DbEntityLoader series = ItemSeriesDao.sSeriesItemsInstance;
            // This selects series that overlap the range: they start on or before the last date
            // and end on or after the first date, or have no end (0). Argument order matters:
            // dateTo binds start_date and dateFrom binds end_date.
            String selection = "(start_date<= ?) AND (end_date>= ? OR end_date= 0)";
            dateTo = (last.get(Calendar.YEAR) << 9) | (last.get(Calendar.MONTH) << 5) |
                last.get(Calendar.DAY_OF_MONTH);
            dateFrom = (first.get(Calendar.YEAR) << 9) | (first.get(Calendar.MONTH) << 5) |
                first.get(Calendar.DAY_OF_MONTH);
            String[] args = {String.valueOf(dateTo), String.valueOf(dateFrom)};
            c = series.database.query("series", ItemSeriesDao.seriesColumns, selection, args,
                                      null, null, null);
            try
            {
                while (c.moveToNext())
                    seriesList.add(WidgetViewUtils.readRepeatingTransaction(c));
            } catch (Throwable e) {
                WidgetViewUtils.closeQuietly(c, e);
                throw e;
            }
            WidgetViewUtils.closeQuietly(c, null);
        } else  // single series only
        seriesList.add(CurrencyRegistry.sSeries.get(seriesId));
        // loop over repeating transaction series
        ListIterator iterator =
            seriesList.listIterator(0);
        while (iterator.hasNext())
        {
            Series s = (Series) iterator.next();
            int currentSeriesId = s.id;  // id of the current series
            // use date without time
            int startDate = s.startDate;
            // Decoding masks year to 12 bits, month to 4 bits and day to 5 bits. This mirrors the
            // packing above.
            GregorianCalendar sDate = new GregorianCalendar((startDate >> 9) & 0xfff,
                                                            (startDate >> 5) & 0xf,
                                                            startDate & 0x1f);
            // An end date of 0 means the series is open-ended, so 'last' is used as its end.
            int endDate = s.endDate;
            // if there is no end date, set to last date
            GregorianCalendar eDate = endDate == 0 ? last
                : new GregorianCalendar((endDate >> 9) & 0xfff, (endDate >> 5) & 0xf,
                                        endDate & 0x1f);
            // start at the first date, without time
            GregorianCalendar gc = new GregorianCalendar(first.get(GregorianCalendar.YEAR),
                                                         first.get(GregorianCalendar.MONTH),
                                                         first.get(GregorianCalendar.DAY_OF_MONTH));
            int sYear = sDate.get(GregorianCalendar.YEAR);
            int sMonth = sDate.get(GregorianCalendar.MONTH);
            int sDay = sDate.get(GregorianCalendar.DAY_OF_MONTH);
            // cOffset counts whole months from the series start to gc. For a start in Jan 2024 and
            // gc in Mar 2025: 2025*12 - 2024*12 + (2 - 0) = 14.
            int cOffset = gc.get(GregorianCalendar.YEAR) * 12 - sYear * 12 +
                (gc.get(GregorianCalendar.MONTH) - sMonth);
            // determine distance to start value (is there a better way?)
            int days;
            Calendar l, r;
            // Orders the two dates so the day count below is a non-negative distance.
            if (sDate.before(gc))
            {
                l = sDate;
                r = gc;
            }
            else
            {
                l = gc;
                r = sDate;
            }
            GregorianCalendar ic = new GregorianCalendar(l.get(GregorianCalendar.YEAR),
                                                         l.get(GregorianCalendar.MONTH),
                                                         l.get(GregorianCalendar.DAY_OF_MONTH));
            // Counts the days by stepping one at a time, so the cost grows with the distance
            // between the series start and 'first'.
            for (days = 0; ic.before(r); ++days)
                ic.add(GregorianCalendar.DATE, 1);
            // a start after 'first' is that many days ahead: it is day 0 once the loop reaches it
            if (r == sDate)
                days = -days;
            // starting with 'first', loop over all possible dates
            while (!(gc.after(last) || gc.after(eDate)))
            {
                // The loop runs up to the earlier of 'last' and the series end, both inclusive.
                // Dates before the series start add nothing, but days and cOffset still advance.
                if (!gc.before(sDate))
                {
                    // if this date is equal or later than the startDate
                    int year = gc.get(GregorianCalendar.YEAR);
                    int month = gc.get(GregorianCalendar.MONTH);
                    int day = gc.get(GregorianCalendar.DAY_OF_MONTH);
                    boolean doIt;
                    int factor = s.interval;
                    int dayOfWeek = s.day;
                    switch (s.frequency.ordinal())
                    {
                    default:
                        // invalid, do not add item
                        doIt = false;
                        break;
                    case 0:  // daily
                        // factor must be non-zero, because modulo by 0 throws ArithmeticException.
                        doIt = (days % factor) == 0;
                        break;
                    case 1:  // weekly
                        int d = gc.get(GregorianCalendar.DAY_OF_WEEK);
                        // dayOfWeek is compared with Calendar.DAY_OF_WEEK, where 1 is Sunday and 7
                        // is Saturday. Weeks are counted as days/7.
                        doIt = (d == dayOfWeek) && (((days / 7) % factor) == 0);
                        break;
                    case 2:  // monthly
                        // The day of month must equal the start day exactly. Months without that
                        // day, for example a 31st start in April, get no item.
                        doIt = (day == sDay) && ((cOffset % factor) == 0);
                        break;
                    }
                    // finalDate uses the same packing as the query, so it matches the keys in
                    // itemMap.
                    if (doIt)
                    {
                        // check that entry does not already exist
                        int finalDate = (year << 9) | (month << 5) | day;
                        SeriesItemKey key = new SeriesItemKey(currentSeriesId, finalDate);
                        if (!itemMap.containsKey(key))
                        {
                            // insert the value
                            ItemSeriesDao dao = ItemSeriesDao.sInstance;
                            // Each inserted item gets its own creation timestamp.
                            long now = System.currentTimeMillis();
                            dao.insertItem(finalDate, s.amount, s.categoryId,
                                           s.memo, s.currencyId, s.tagMap,
                                           null, now, currentSeriesId);
                        }
                    }
                }
                // increase day
                gc.add(GregorianCalendar.DATE, 1);
                // days and cOffset must advance together with gc, or the frequency checks drift.
                ++days;
                int newYear = gc.get(GregorianCalendar.YEAR);
                // update month offset
                cOffset = newYear * 12 - sYear * 12 + (gc.get(GregorianCalendar.MONTH) - sMonth);
            }
        }
    }

    /**
     * Expand a single repeating transaction series. This expands from the start date of the
     * series to its end date or the last day of the next month, whichever comes first.
     *
     * @param seriesId the ID of the series to expand
     */
    public static void expandSeriesById(int seriesId)
    {
        Series series = (Series) CurrencyRegistry.sSeries.get(seriesId);
        // determine first date
        int startDate = series.startDate;
        int year = (startDate >> 9) & 0xfff;
        int month = (startDate >> 5) & 0xf;
        int day = startDate & 0x1f;
        GregorianCalendar firstDate = new GregorianCalendar(year, month, day);
        // determine last date
        GregorianCalendar lastDate = lastDayOfNextMonth();
        // The last date is the earlier of the next month's last day and the series end date. An
        // end date of 0 means there is no end.
        int endDate = series.endDate;
        if (endDate > 0)
        {
            GregorianCalendar seriesDate = new GregorianCalendar((endDate >> 9) & 0xfff,
                    (endDate >> 5) & 0x0f,
                    endDate & 0x1f);
            if (!seriesDate.after(lastDate))
                lastDate = seriesDate;
        }
        expandSeries(firstDate, lastDate, seriesId);
    }

    /**
     * @return the last day of the current month, without time
     */
    public static GregorianCalendar lastDayOfMonth()
    {
        GregorianCalendar calendar = new GregorianCalendar();
        // Time fields are zeroed so comparisons with date-only calendars see a whole day.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                     calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Goes to the first of next month and steps back one day, so month length never has to be
        // known. For example, 15 April becomes 15 May, then 1 May, then 30 April.
        calendar.add(Calendar.MONTH, 1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return calendar;
    }

    /**
     * @return the last day of the next month, without time
     */
    public static GregorianCalendar lastDayOfNextMonth()
    {
        GregorianCalendar calendar = lastDayOfMonth();
        // the day after the last of this month is the first of the next one
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, 1);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return calendar;
    }

}  // class SeriesExpander
