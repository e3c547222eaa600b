/*
 * Checks how SeriesExpander turns a series into dated items: each case inserts a series, expands
 * it twice over a date window, and reads back the item dates as month/day strings. Separate cases
 * cover the sign filter on one series' items and SeriesCleanupTask removing ended series that have
 * no items. Before each test, the app start's expansion is awaited so it adds no items of its own
 * during the test.
 */
package app.settings;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import app.database.ItemSeriesDao;
import app.format.RecurrenceFrequency;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SeriesExpanderTest {

    @org.junit.Before
    public void waitForTheStartExpansion() throws Exception {
        SeriesExpander.executor.submit(() -> { }).get();
    }

    /**
     * Packs a date as the items table stores it: year above bit 9, zero-based month in bits 5 to
     * 8, day in bits 0 to 4; packed(2024, 2, 2) is 1036288 + 64 + 2 = 1036354.
     */
    private static int packed(int year, int month0, int day) {
        return year << 9 | month0 << 5 | day;
    }

    private static List<String> expand(RecurrenceFrequency frequency, int interval, int day, int start, int end,
                                       GregorianCalendar first, GregorianCalendar last) {
        ItemSeriesDao series = ItemSeriesDao.sSeriesItemsInstance;
        int id = series.insertSeries(start, end, frequency, interval, day, 100, 1, "rent", 1, new android.util.SparseIntArray(), 1L);
        SeriesExpander.expandSeries(first, last, id);
        // The second run over the same window must add nothing, so any duplicate shows up in the
        // list.
        SeriesExpander.expandSeries(first, last, id);
        List<String> days = new ArrayList<>();
        try (Cursor c = series.database.rawQuery("SELECT item_date FROM items WHERE series_id = ? ORDER BY item_date",
                new String[]{String.valueOf(id)})) {
            while (c.moveToNext()) {
                int date = c.getInt(0);
                // Unpacks the month back to one-based: 1036354 reads as 3/2.
                days.add(((date >> 5) & 15) + 1 + "/" + (date & 31));
            }
        }
        return days;
    }

    @Test
    public void dailyEveryThirdDayCountsFromTheStartEvenWhenItLiesAhead() {
        // Every third day from 2 March within 1 to 8 March gives 2, 5 and 8; the window starting
        // before the series adds nothing earlier.
        assertEquals(List.of("3/2", "3/5", "3/8"), expand(RecurrenceFrequency.FREQ_DAILY, 3, 0,
                packed(2024, 2, 2), 0, new GregorianCalendar(2024, 2, 1), new GregorianCalendar(2024, 2, 8)));
    }

    @Test
    public void weeklyOnTheWeekdayUpToTheEndDate() {
        // Mondays from 4 March 2024, every second week, ending 31 March
        assertEquals(List.of("3/4", "3/18"), expand(RecurrenceFrequency.FREQ_WEEKLY, 2, GregorianCalendar.MONDAY,
                packed(2024, 2, 4), packed(2024, 2, 31), new GregorianCalendar(2024, 2, 1), new GregorianCalendar(2024, 5, 30)));
    }

    @Test
    public void monthlyOnTheStartDaySkipsShortMonths() {
        // The 31st exists only in January, March and May of the window, so February and April get
        // no item.
        assertEquals(List.of("1/31", "3/31", "5/31"), expand(RecurrenceFrequency.FREQ_MONTHLY, 1, 0,
                packed(2024, 0, 31), 0, new GregorianCalendar(2024, 0, 1), new GregorianCalendar(2024, 5, 30)));
    }

    @Test
    public void itemsOfOneSeriesFilterBySign() {
        expand(RecurrenceFrequency.FREQ_MONTHLY, 1, 0, packed(2024, 0, 31), 0, new GregorianCalendar(2024, 0, 1),
                new GregorianCalendar(2024, 2, 31));
        int id = Integer.parseInt(com.velbenor.VelbeNorTest.rows("SELECT _id FROM series").get(0));
        // With 1 both positive items of January and March match; with -1 none do.
        try (Cursor expenses = ItemSeriesDao.sInstance.queryItemsFiltered(ItemSeriesDao.itemColumns, 0, 0, 0, 1, null,
                false, false, null, id, null);
             Cursor incomes = ItemSeriesDao.sInstance.queryItemsFiltered(ItemSeriesDao.itemColumns, 0, 0, 0, -1, null,
                false, false, null, id, null)) {
            assertEquals(2, expenses.getCount());
            assertEquals(0, incomes.getCount());
        }
    }

    @Test
    public void cleanupRemovesEndedSeriesWithoutItems() {
        ItemSeriesDao series = ItemSeriesDao.sSeriesItemsInstance;
        int ended = series.insertSeries(packed(2020, 0, 1), packed(2020, 1, 1), RecurrenceFrequency.FREQ_MONTHLY,
                1, 0, 5, 1, null, 1, new android.util.SparseIntArray(), 1L);
        int kept = series.insertSeries(packed(2020, 0, 1), packed(2020, 1, 1), RecurrenceFrequency.FREQ_MONTHLY,
                1, 0, 5, 1, null, 1, new android.util.SparseIntArray(), 1L);
        ItemSeriesDao.sInstance.insertItem(packed(2020, 0, 1), 5, 1, null, 1, null, null, 1L, kept);
        // The task runs on this thread; the series ended in 2020 with no item is deleted, the one
        // with an item stays.
        new SeriesCleanupTask(0).run();
        assertEquals(List.of(String.valueOf(kept)), com.velbenor.VelbeNorTest.rows("SELECT _id FROM series"));
    }
}
