/*
 * Drives the developer options screen through its visible rows: it seeds a daily series starting
 * on the first of this month, one stale item tied to that series and one item of its own, then
 * clicks Fix series and Delete all series and checks the items table after each.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseIntArray;
import android.view.View;

import app.database.ItemSeriesDao;
import app.format.AmountFormatUtils;
import app.format.RecurrenceFrequency;
import com.velbenor.DeveloperOptionsSettingsActivity;
import com.velbenor.MoreSettingsActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class DataMaintenanceFragmentTest {

    /** Fix series rebuilds a series' items up to the end of next month; delete series removes them all. */
    @Test
    public void fixSeriesThenDeleteSeries() throws Exception {
        SeriesExpander.executor.submit(() -> { }).get(); // the app start's own series run is over
        SQLiteDatabase db = ItemSeriesDao.sInstance.database;
        GregorianCalendar first = new GregorianCalendar();
        first.set(Calendar.DAY_OF_MONTH, 1);
        int start = AmountFormatUtils.toDateInt(first);
        int seriesId = ItemSeriesDao.sSeriesItemsInstance.insertSeries(start, 0,
                RecurrenceFrequency.FREQ_DAILY, 1, 1, 500, 1, "rent", 1, new SparseIntArray(), 1L);
        // Subtracting 512 from a packed date moves it one year back, since the year sits above bit
        // 9, so this item falls well outside the rebuilt range.
        ItemSeriesDao.sInstance.insertItem(start - 512, 500, 1, "stale", 1, null, null, 2L, seriesId);
        // Series id 0 marks an item of its own, which both actions must leave alone.
        ItemSeriesDao.sInstance.insertItem(start, 700, 1, "own", 1, null, null, 3L, 0);

        DeveloperOptionsSettingsActivity activity =
                Robolectric.buildActivity(DeveloperOptionsSettingsActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // The row labels carry the series count, here 1.
        assertNotNull(MoreSettingsActivityTest.find(root, "Delete all series (1)"));

        MoreSettingsActivityTest.row(root, "Fix series (1)").performClick();
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        GregorianCalendar nextMonth = (GregorianCalendar) first.clone();
        nextMonth.add(Calendar.MONTH, 1);
        // A daily series from the 1st through the end of next month has one item per day of both
        // months, for example 31 + 30 = 61 when this month is March.
        assertEquals(first.getActualMaximum(Calendar.DAY_OF_MONTH) + nextMonth.getActualMaximum(Calendar.DAY_OF_MONTH), DatabaseUtils.queryNumEntries(db, "items",
                "series_id = ? AND memo = 'rent'", new String[]{String.valueOf(seriesId)}));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "items", "memo = 'stale'"));

        MoreSettingsActivityTest.row(root, "Delete all series (1)").performClick();
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "series"));
        // Deleting the series removes every item tied to any series, while the item with series id
        // 0 stays.
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "items", "series_id > 0"));
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "items", "memo = 'own'"));
    }
}
