/*
 * Robolectric tests of the item list screen against a small seeded database: the @Before method
 * inserts a category, a currency, a tag and three items, and each test opens ItemListActivity and
 * reads back its rows and its total line. memos and total turn the screen into plain strings for
 * the assertions, and the sign filter, the tag filter, the sort order and row recycling are all
 * checked through those two views.
 */
package com.velbenor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import app.database.CategoryDao;
import app.database.CurrencyDao;
import app.database.ItemSeriesDao;
import app.database.TagDao;
import app.settings.DecimalSeparator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ItemListActivityTest {
    /**
     * Id of the "trip" tag, kept so the tag filter test can pass it as the clicked row's id.
     */
    private int tag;

    @Before
    public void insertItems() {
        int food = CategoryDao.instance.insertCategory("Food");
        int eur = CurrencyDao.instance.insertCurrency("EUR", true, DecimalSeparator.DOT_DEC);
        tag = TagDao.sTagDao.insertTag(0xFF00FF00, "trip");
        SparseIntArray trip = new SparseIntArray();
        trip.put(tag, 1);
        ItemSeriesDao dao = ItemSeriesDao.sInstance;
        // Dates pack as year << 9 | month << 5 | day with the month counted from zero, as
        // SegmentActivityTest.date does, so these are May 1 to 3 of 2024. Salary is +1500 in EUR
        // with no tags, lunch and taxi are expenses tagged "trip", and taxi uses currency -102
        // rather than EUR.
        dao.insertItem((2024 << 9) | (4 << 5) | 1, 1500, food, "salary", eur, null, null, 1, 0);
        dao.insertItem((2024 << 9) | (4 << 5) | 2, -250, food, "lunch", eur, trip, null, 2, 0);
        dao.insertItem((2024 << 9) | (4 << 5) | 3, -700, food, "taxi", -102, trip, null, 3, 0);
    }

    /** The memos of the listed rows, in list order. */
    private static List<String> memos(ItemListActivity activity) {
        ListAdapter adapter = activity.itemListView.getAdapter();
        List<String> memos = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Cursor row = (Cursor) adapter.getItem(i);
            // The adapter's items are cursors positioned on row i, so the memo column is read at
            // that position.
            memos.add(row.getString(row.getColumnIndex("memo")));
        }
        return memos;
    }

    private static String total(ItemListActivity activity) {
        // Strips every character that is not a word character, a dot, a parenthesis or the middle
        // dot, so spacing doesn't matter, while negative totals keep their parentheses.
        return ((TextView) activity.findViewById(R.id.totalView)).getText().toString().replaceAll("[^\\w.()·]", "");
    }

    @Test
    public void listsEveryItemWithATotalPerCurrency() {
        ItemListActivity activity = CategoryListActivityTest.openFromMenu(CategoryListActivityTest.mainScreen(),
                R.id.action_item_list, ItemListActivity.class);
        assertEquals(List.of("salary", "lunch", "taxi"), memos(activity));
        // EUR sums 1500 - 250 = 1250, shown as 12.50, and the -700 taxi stands alone in its
        // currency and shows as (70.0).
        assertEquals("km(70.0)·EUR12.50", total(activity));
        ListAdapter adapter = activity.itemListView.getAdapter();
        // Row 1 is lunch, which carries the trip tag; its tag views are reached through the row's
        // tag stored under R.id.tag_container.
        View row = adapter.getView(1, null, activity.itemListView);
        ViewGroup tags = (ViewGroup) row.getTag(R.id.tag_container);
        assertEquals("trip", ((TextView) tags.getChildAt(0)).getText().toString());
        // Rebinding the same view for row 0, salary with no tags, must hide the tag view left over
        // from lunch.
        adapter.getView(0, row, activity.itemListView);
        assertEquals(View.GONE, tags.getChildAt(0).getVisibility());
    }

    @Test
    public void signAndTagFiltersNarrowTheList() {
        ItemListActivity activity = Robolectric.buildActivity(ItemListActivity.class).setup().get();
        // Each click steps the sign filter: first incomes only, then expenses only, then both
        // again, and the button's text is checked after the second and third clicks.
        activity.findViewById(R.id.sign).performClick();
        assertEquals(List.of("salary"), memos(activity));
        activity.findViewById(R.id.sign).performClick();
        assertEquals(List.of("lunch", "taxi"), memos(activity));
        assertEquals(activity.getString(R.string.incomes_only), ((TextView) activity.findViewById(R.id.sign)).getText());
        activity.findViewById(R.id.sign).performClick();
        assertEquals(activity.getString(R.string.expense_and_incomes), ((TextView) activity.findViewById(R.id.sign)).getText());

        activity.findViewById(R.id.tag_filter).performClick();
        // The dialog is shown through the main looper, so the looper must be idled before
        // getLatestDialog can find it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView tags = dialog.findViewById(R.id.tag_list);
        tags.performItemClick(tags.getChildAt(0), 0, tag);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("lunch", "taxi"), memos(activity));
        // With the trip filter only lunch and taxi remain, so EUR is -250, shown as (2.50), and
        // the other currency keeps (70.0).
        assertEquals("km(70.0)·EUR(2.50)", total(activity));
    }

    @Test
    public void sortToggleReversesTheList() {
        ItemListActivity activity = Robolectric.buildActivity(ItemListActivity.class).setup().get();
        // action_item_desc reverses the default date order salary, lunch, taxi.
        shadowOf(activity).clickMenuItem(R.id.action_item_desc);
        assertEquals(List.of("taxi", "lunch", "salary"), memos(activity));
    }
}
