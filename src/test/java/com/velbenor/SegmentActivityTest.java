/*
 * Robolectric tests of SegmentActivity, which groups items by day, week, month, year or category
 * and shows a total per group. The @Before method inserts four items spread over December 2023,
 * April and May 2024 in two categories, start opens the activity and waits for its load to finish,
 * and groups reads the group rows back as "title=amount". The tests cover each grouping, drilling
 * into a month and going back up, the bottom bar's chart and drawer buttons, and the compare table
 * reached by selecting groups and pressing compare, whose cells rows reads.
 */
package com.velbenor;

import static org.junit.Assert.assertEquals;
import static com.velbenor.VelbeNorTest.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.database.CategoryDao;
import app.database.CurrencyDao;
import app.database.ItemSeriesDao;
import app.settings.DecimalSeparator;
import app.settings.PeriodType;
import app.settings.SegmentGroupAdapter;
import app.settings.SegmentFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SegmentActivityTest {
    /**
     * Id of the Food category, kept for the items that later tests add.
     */
    private int food;

    private static int date(int year, int month, int day) {
        // The month is stored counting from zero: date(2024, 5, 3) = 2024 << 9 | 4 << 5 | 3 =
        // 1036288 + 128 + 3 = 1036419.
        return (year << 9) | ((month - 1) << 5) | day;
    }

    @Before
    public void insertItems() {
        food = CategoryDao.instance.insertCategory("Food");
        int rent = CategoryDao.instance.insertCategory("Rent");
        ItemSeriesDao dao = ItemSeriesDao.sInstance;
        // Food gets 300 + 800 + 1200 = 2300 and Rent 5000, and all four items use currency -102.
        dao.insertItem(date(2023, 12, 31), 300, food, "cake", -102, null, null, 1, 0);
        dao.insertItem(date(2024, 4, 9), 800, food, "milk", -102, null, null, 2, 0);
        dao.insertItem(date(2024, 5, 3), 1200, food, "bread", -102, null, null, 3, 0);
        dao.insertItem(date(2024, 5, 4), 5000, rent, "may", -102, null, null, 4, 0);
    }

    private static SegmentActivity start(PeriodType type) {
        return start(new Intent().putExtra("segment_type", type));
    }

    private static SegmentActivity start(Intent intent) {
        // The tests' intents carry only extras, so the component is set here.
        intent.setClass(RuntimeEnvironment.getApplication(), SegmentActivity.class);
        SegmentActivity activity = Robolectric.buildActivity(SegmentActivity.class, intent).setup().get();
        // The groups arrive after setup returns, so the adapter stays empty until waitFor sees a
        // group.
        waitFor(() -> activity.getSegmentFragment().getAdapter().getGroupCount() > 0);
        return activity;
    }

    /** The groups on screen as "title=amount". */
    private static List<String> groups(SegmentActivity activity) {
        SegmentFragment list = activity.getSegmentFragment();
        SegmentGroupAdapter adapter = list.getAdapter();
        List<String> groups = new ArrayList<>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            // Each group view is built fresh with a null convertView, so every group is read, not
            // only the rows on screen.
            View row = adapter.getGroupView(i, false, null, list.listView());
            groups.add(((TextView) row.findViewById(R.id.group_title)).getText() + "="
                    + ((TextView) row.findViewById(R.id.group_amount)).getText().toString().replaceAll("\\D", ""));
        }
        return groups;
    }

    @Test
    public void eachGroupingTotalsItsGroups() throws Exception {
        assertEquals(List.of("12/31/2023 (Sun)=300", "4/9/2024 (Tue)=800", "5/3/2024 (Fri)=1200",
                "5/4/2024 (Sat)=5000"), groups(start(PeriodType.DAY)));
        // Weeks run Monday to Sunday, and May 3 and 4 share the week from April 29, giving 1200 +
        // 5000 = 6200.
        assertEquals(List.of("12/25 – 12/31/2023=300", "4/8 – 4/14/2024=800", "4/29 – 5/5/2024=6200"),
                groups(start(PeriodType.WEEK)));
        assertEquals(List.of("Dec 2023=300", "Apr 2024=800", "May 2024=6200"), groups(start(PeriodType.MONTH)));
        // 2024 sums 800 + 1200 + 5000 = 7000.
        assertEquals(List.of("2023=300", "2024=7000"), groups(start(PeriodType.YEAR)));
        // Category grouping ignores dates, so Food gathers 300 + 800 + 1200 = 2300.
        assertEquals(List.of("Food=2300", "Rent=5000"), groups(start(PeriodType.CATEGORY)));
    }

    @Test
    public void drillsIntoAGroupAndGoesBackUp() throws Exception {
        SegmentActivity activity = start(PeriodType.MONTH);
        ExpandableListView list = activity.getSegmentFragment().listView();
        // Group 2 is May 2024; its more button leads to the right drawer, where a finer grouping
        // is picked.
        list.getChildAt(2).findViewById(R.id.group_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.mRightDrawerFragment.mDayButton.performClick();
        // Regrouping May by day reloads asynchronously, so the test waits for May's two days.
        waitFor(() -> groups(activity).size() == 2);
        assertEquals(List.of("5/3/2024 (Fri)=1200", "5/4/2024 (Sat)=5000"), groups(activity));
        assertEquals("May 2024 by day", activity.getTitle().toString());
        ExpandableListView days = activity.getSegmentFragment().listView();
        // A long click on a day row starts a selection, which shows the compare button.
        days.getOnItemLongClickListener().onItemLongClick(days, days.getChildAt(1), 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.compare_btn).isShown());
        days.expandGroup(0);

        // The drawer title goes back up to the month list.
        activity.findViewById(R.id.segment_drawer_title).performClick();
        waitFor(() -> groups(activity).size() == 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the day list leaves
        assertEquals(List.of("Dec 2023=300", "Apr 2024=800", "May 2024=6200"), groups(activity));
        // Up took the day list's compare button with it; a selection here shows it again
        ExpandableListView months = activity.getSegmentFragment().listView();
        months.getOnItemLongClickListener().onItemLongClick(months, months.getChildAt(1), 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.compare_btn).isShown());
    }

    @Test
    public void bottomBarOpensTheChartAndTheLeftDrawer() throws Exception {
        SegmentActivity activity = start(PeriodType.MONTH);
        activity.findViewById(R.id.chart).performClick();
        assertEquals(LineGraphActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.select_layout).performClick();
        // The drawer slides as the screen is drawn.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        // 20 frames of 50 ms each give the drawer one second of animation.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            activity.getWindow().getDecorView().draw(canvas);
        }
        assertTrue(activity.mLeftDrawerFragment.mDrawerLayout.isDrawerOpen(activity.mLeftDrawerFragment.mDrawer));

        activity = start(PeriodType.CATEGORY);
        activity.findViewById(R.id.chart).performClick();
        // Category grouping charts as a pie, while month grouping gave a line graph.
        assertEquals(PieChartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void comparesTwoSelectedMonths() throws Exception {
        // Wine is a Food item in a new EUR currency, so it stays out of the default currency's
        // sums.
        ItemSeriesDao.sInstance.insertItem(date(2024, 5, 5), 1250, food, "wine",
                CurrencyDao.instance.insertCurrency("EUR", true, DecimalSeparator.DOT_DEC), null, null, 5, 0);
        SegmentActivity activity = start(PeriodType.MONTH);
        ExpandableListView list = activity.getSegmentFragment().listView();
        // Long-clicking April starts the selection, and a plain click on May then adds it.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 0);
        list.performItemClick(list.getChildAt(2), 2, 0);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.compare_btn).performClick();

        Intent compare = shadowOf(activity).getNextStartedActivity();
        assertEquals(PeriodType.MONTH, compare.getSerializableExtra("segment_type"));
        // the currency button pressed before the table is loaded
        ActivityController<CompareActivity> early = Robolectric.buildActivity(CompareActivity.class, compare).create();
        early.get().findViewById(R.id.sum_currency_button).performClick();
        // Starting and resuming must still work after the button was pressed with no data loaded.
        early.start().resume();

        // A second, fully set-up activity from the same intent carries the table checks.
        CompareActivity table = Robolectric.buildActivity(CompareActivity.class, compare).setup().get();
        TableLayout layout = table.findViewById(R.id.table_layout);
        waitFor(() -> layout.getChildCount() > 1);
        // Amounts show as 80.0 for the stored 800. Avg divides each total by the two months, so
        // Rent gives 500.0 / 2 = 250.0, and the bottom row sums the columns: 80.0 + 620.0 = 700.0.
        assertEquals(List.of("||Apr 2024|May 2024|Total|Avg", "|Food|80.0|120.0|200.0|100.0",
                "|Rent|--|500.0|500.0|250.0", "||80.0|620.0|700.0|350.0"), rows(layout));

        table.findViewById(R.id.sum_currency_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 0);
        // In EUR only the May wine counts: 12.50 in total and 6.25 as the average over two months,
        // while April and Rent have nothing and show "--".
        assertEquals(List.of("||Apr 2024|May 2024|Total|Avg", "|Food|--|12.50|12.50|6.25",
                "|Rent|--|--|--|--", "||--|12.50|12.50|6.25"), rows(layout));
        assertEquals("EUR", ((TextView) table.findViewById(R.id.sum_currency_button)).getText().toString());
    }

    @Test
    public void comparedGroupKeepsTheListsRange() throws Exception {
        // Tea on April 30 falls in the week of April 29 but before the list's May 1 start.
        ItemSeriesDao.sInstance.insertItem(date(2024, 4, 30), 700, food, "tea", -102, null, null, 5, 0);
        SegmentActivity activity = start(new Intent().putExtra("segment_type", PeriodType.WEEK)
                .putExtra("start_date", date(2024, 5, 1)).putExtra("end_date", date(2024, 5, 31)));
        // The week is cut to the range as 5/1 – 5/5, and tea is left out: 1200 + 5000 = 6200.
        assertEquals(List.of("5/1 – 5/5/2024=6200"), groups(activity));
        ExpandableListView list = activity.getSegmentFragment().listView();
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.compare_btn).performClick();

        CompareActivity table = Robolectric.buildActivity(CompareActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        TableLayout layout = table.findViewById(R.id.table_layout);
        waitFor(() -> layout.getChildCount() > 1);
        // The compare table keeps the same range: one column titled 5/1/2024, Food 120.0 without
        // tea, and with a single column Avg equals Total.
        assertEquals(List.of("||5/1/2024|Total|Avg", "|Food|120.0|120.0|120.0", "|Rent|500.0|500.0|500.0",
                "||620.0|620.0|620.0"), rows(layout));
    }

    /** The table's rows, each as its cells' texts after "|". */
    private static List<String> rows(TableLayout layout) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            // Only TableRow children are read, and any other child of the layout is skipped.
            if (layout.getChildAt(i) instanceof TableRow) {
                TableRow row = (TableRow) layout.getChildAt(i);
                StringBuilder cells = new StringBuilder();
                for (int j = 0; j < row.getChildCount(); j++) {
                    // Every cell, including an empty first one, is prefixed with '|', so the
                    // header row starts with "||".
                    cells.append('|').append(((TextView) row.getChildAt(j)).getText());
                }
                rows.add(cells.toString());
            }
        }
        return rows;
    }
}
