/*
 * Checks the bulk update screen against the five items that CustomViewActivityTest.setUp inserts.
 * setUp selects 4 to 10 March through the date dialogs and lists the two items that match the
 * saved category and tag. Each test then applies one bulk action and compares every item's amount
 * and category afterwards. items() returns rows by _id, so the expected lists follow insertion
 * order.
 */
package com.velbenor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import app.database.CategoryDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BulkUpdateActivityTest {
    /**
     * Used only for its setUp and the category ids it records.
     */
    final CustomViewActivityTest data = new CustomViewActivityTest();
    BulkUpdateActivity activity;

    /**
     * Runs everything posted to the main looper, so dialogs appear and click results land before
     * the next step.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void pick(int button, int day) {
        activity.findViewById(button).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 2 is March in zero-based calendar months; year and days match the range saved by
        // setUp.
        picker.updateDate(2024, 2, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The items with their category, in insertion order, as "amount:category". */
    static List<String> items() {
        return VelbeNorTest.rows("SELECT amount || ':' || category_id FROM items ORDER BY _id");
    }

    /** Picks 4 to 10 March with the saved category and tag, and lists the matching items. */
    @Before
    public void setUp() throws Exception {
        data.setUp();
        activity = Robolectric.buildActivity(BulkUpdateActivity.class).setup().get();
        pick(R.id.button_start_date, 4);
        pick(R.id.button_end_date, 10);
        activity.findViewById(R.id.button_create).performClick();
        idle();
        // The list is filled asynchronously, so the count check waits for rows first.
        CustomViewActivityTest.settle(activity.findViewById(R.id.list));
        assertEquals(2, ((ListView) activity.findViewById(R.id.list)).getAdapter().getCount());
    }

    @Test
    public void deleteRemovesExactlyTheListedItems() {
        activity.findViewById(R.id.button1).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Only 100 and 250, the two listed items, are gone; the three that missed a condition
        // remain.
        assertEquals(List.of("40:" + data.food, "70:" + data.other, "90:" + data.food), items());
        assertEquals(activity.getString(R.string.records_deleted, 2), ShadowToast.getTextOfLatestToast());
        // After the action the list view is no longer found in the activity.
        assertEquals(null, activity.findViewById(R.id.list));
    }

    @Test
    public void changeCategoryMovesExactlyTheListedItemsToThePickedOne() {
        // Thirty extra categories make the pick list long enough to scroll.
        for (int i = 10; i < 40; i++) {
            CategoryDao.instance.insertCategory("Zoo" + i);
        }
        activity.findViewById(R.id.button2).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // by name the list starts Food, Other, Zoo10 ...; the user taps Other, then scrolls on
        ListView list = dialog.getListView();
        shadowOf(list).performItemClick(1);
        // Scrolling a full height moves the tapped row away before confirming; the result below
        // shows the pick still counts.
        list.scrollListBy(list.getHeight());
        idle();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        int food = data.food;
        int other = data.other;
        // The two listed items now carry Other, while 40, 70 and 90 keep their categories.
        assertEquals(List.of("100:" + other, "250:" + other, "40:" + food, "70:" + other, "90:" + food), items());
        assertEquals(activity.getString(R.string.msg_items_updated, 2), ShadowToast.getTextOfLatestToast());
        assertEquals(null, activity.findViewById(R.id.list));
    }
}
