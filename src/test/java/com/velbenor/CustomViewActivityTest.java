/*
 * Tests the custom range screen on a fixed data set and doubles as the fixture for
 * BulkUpdateActivityTest. setUp inserts five items and saves a range of 4 to 10 March 2024, with
 * Food and the trip tag, as the screen's defaults. showRange builds the screen, presses create and
 * waits for the list. The tests check the listed items and their total, the intent handed to the
 * segment browser, and that picked dates are stored under their own keys.
 */
package com.velbenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.SparseIntArray;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import app.database.CategoryDao;
import app.database.ItemSeriesDao;
import app.database.TagDao;
import app.format.AmountFormatUtils;
import app.format.PrefsReader;
import app.settings.PeriodType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class CustomViewActivityTest {
    /**
     * Calendar months count from zero, so month 2 is March.
     */
    static final GregorianCalendar FROM = new GregorianCalendar(2024, 2, 4);
    static final GregorianCalendar TO = new GregorianCalendar(2024, 2, 10);
    /**
     * Ids filled in by setUp and read by BulkUpdateActivityTest to build its expected rows.
     */
    int food;
    int other;
    int trip;
    SharedPreferences prefs;

    static int date(int day) {
        return AmountFormatUtils.toDateInt(new GregorianCalendar(2024, 2, day));
    }

    /**
     * Each tag id maps to 1 in the map that insertItem takes.
     */
    static SparseIntArray tags(int... ids) {
        SparseIntArray map = new SparseIntArray();
        for (int id : ids) {
            map.put(id, 1);
        }
        return map;
    }

    static void item(int date, int amount, int category, SparseIntArray tags) {
        // Every item gets the same fixed values for the remaining arguments, so only date, amount,
        // category and tags vary.
        ItemSeriesDao.sInstance.insertItem(date, amount, category, "", -101, tags, null, 0, 0);
    }

    /** Two items match food + trip inside the range; the others miss one condition each. */
    @Before
    public void setUp() {
        food = CategoryDao.instance.insertCategory("Food");
        other = CategoryDao.instance.insertCategory("Other");
        trip = TagDao.sTagDao.insertTag(0xFF00FF00, "trip");
        int home = TagDao.sTagDao.insertTag(0xFFFF0000, "home");
        // Matches: the 5th, Food, trip.
        item(date(5), 100, food, tags(trip));
        // Matches: the 10th is the range's last day and still counts, and the extra home tag does
        // not exclude it.
        item(date(10), 250, food, tags(home, trip));
        // Misses: no trip tag.
        item(date(6), 40, food, tags(home));
        // Misses: Other, not Food.
        item(date(6), 70, other, tags(trip));
        // Misses: the 11th is past the range.
        item(date(11), 90, food, tags(trip));
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        PrefsReader.putDate(prefs, "customStartDate", FROM);
        PrefsReader.putDate(prefs, "customEndDate", TO);
        // customTags holds the tag id in braces, the same string the segment browser later
        // receives as tag.
        prefs.edit().putInt("customCategory", food).putString("customTags", "{" + trip + "}").apply();
    }

    /** Waits for the loader's rows to reach the list. */
    static void settle(ListView list) {
        // The adapter appears and fills only after the loader runs, so this waits until it has
        // rows.
        VelbeNorTest.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
    }

    CustomViewActivity showRange() {
        CustomViewActivity activity = Robolectric.buildActivity(CustomViewActivity.class).setup().get();
        activity.findViewById(R.id.button_create).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        settle(activity.findViewById(R.id.list));
        return activity;
    }

    @Test
    public void rangeWithCategoryAndTagListsOnlyMatchingItemsAndTheirTotal() throws Exception {
        CustomViewActivity activity = showRange();
        ListView list = activity.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        String total = ((TextView) activity.findViewById(R.id.transaction_total)).getText().toString();
        // The two matches total 100 + 250 = 350, shown as 35.0, in the same scale in which 1250
        // exports as 125.0.
        assertTrue(total, total.contains("35.0"));
    }

    @Test
    public void viewMenuOpensTheSegmentBrowserWithThatSelection() throws Exception {
        CustomViewActivity activity = showRange();
        activity.findViewById(R.id.button1).performClick();
        // The week button must start SegmentActivity carrying the range, category and tag that
        // setUp saved.
        activity.findViewById(R.id.segment_left_drawer_week_btn).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SegmentActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(PeriodType.WEEK, started.getSerializableExtra("segment_type"));
        assertTrue(started.getBooleanExtra("custom_view", false));
        assertEquals(date(4), started.getIntExtra("start_date", 0));
        assertEquals(date(10), started.getIntExtra("end_date", 0));
        assertEquals(food, started.getIntExtra("category_id", 0));
        assertEquals("{" + trip + "}", started.getStringExtra("tag"));
    }

    @Test
    public void pickedStartAndEndAreSavedUnderTheirOwnKeys() {
        CustomViewActivity activity = Robolectric.buildActivity(CustomViewActivity.class).setup().get();
        activity.findViewById(R.id.button_start_date).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Picks 2 February 2024, month 1 being February.
        picker.updateDate(2024, 1, 2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AmountFormatUtils.toDateInt(new GregorianCalendar(2024, 1, 2)), prefs.getInt("customStartDate", 0));
        // Changing the start leaves the saved end as it was.
        assertEquals(AmountFormatUtils.toDateInt(TO), prefs.getInt("customEndDate", 0));
        // a long press resets the end to today and forgets the saved end
        activity.findViewById(R.id.button_end_date).performLongClick();
        assertFalse(prefs.contains("customEndDate"));
    }
}
