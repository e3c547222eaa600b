/*
 * Tests the home-screen widget end to end under Robolectric. Each test writes items through the
 * app's DAOs and stores the widget's settings in the default SharedPreferences, under keys ending
 * in the widget id. It then calls the provider's onUpdate itself and reads the labels Robolectric
 * renders for that widget. The category rows are checked by taking the adapter intent from the
 * last RemoteViews and passing it to HelloWidgetService's factory. The configure activity is
 * checked for what it stores, the result it returns and the refresh it triggers.
 */
package com.velbenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import app.database.CategoryDao;
import app.database.ItemSeriesDao;
import app.format.AmountFormatUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private Context app;
    private AppWidgetManager manager;
    private SharedPreferences prefs;
    private int widgetId;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = AppWidgetManager.getInstance(app);
        prefs = app.getSharedPreferences(android.preference.PreferenceManager.getDefaultSharedPreferencesName(app), 0);
        // Registers a widget with this provider and layout, so getViewFor and
        // getAppWidgetProviderFor have an id to resolve.
        widgetId = shadowOf(manager).createWidget(HelloAppWidgetProvider.class, R.layout.widget_layout);
    }

    /**
     * Packs a date as the app stores it: the day in the low five bits, the zero-based month in the
     * next four, and the year above them. For 2024-03-07, 2024<<9 is 1036288, plus 2<<5 (64), plus
     * 7, giving 1036359.
     */
    private static int packed(LocalDate d) {
        return d.getYear() << 9 | (d.getMonthValue() - 1) << 5 | d.getDayOfMonth();
    }

    private static void insert(LocalDate date, int amount, int category) {
        // Always uses currency key -102, the key amountText formats with, so the expected text
        // matches what the widget shows.
        ItemSeriesDao.sInstance.insertItem(packed(date), amount, category, "", -102, null, null, 1L, 0);
    }

    /**
     * Builds the expected amount with the app's own formatter rather than a literal, so assertions
     * follow whatever separators and currency text it produces.
     */
    private static String amountText(long amount) {
        SparseArray<long[]> amounts = new SparseArray<>();
        amounts.put(-102, new long[]{amount});
        StringBuilder sb = new StringBuilder();
        AmountFormatUtils.appendAmounts(amounts, false, false, sb);
        return sb.toString();
    }

    private String text(int id) {
        return ((TextView) shadowOf(manager).getViewFor(widgetId).findViewById(id)).getText().toString();
    }

    @Test
    public void eachRangeShowsItsTitleAndTotal() {
        int food = CategoryDao.instance.insertCategory("Food");
        LocalDate today = LocalDate.now();
        // Reaches back more than a year, so the Since range starts before the year range does.
        LocalDate since = today.minusDays(400);
        // weekStartingPref "1" (the default) starts weeks on Monday.
        LocalDate weekStart = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        // Each row is an inclusive {first, last} pair, in the order of widgetView values 1 to 4
        // and of titles.
        LocalDate[][] ranges = {
                {weekStart, weekStart.plusDays(6)},
                {today.withDayOfMonth(1), today.with(TemporalAdjusters.lastDayOfMonth())},
                {today.withDayOfYear(1), today.with(TemporalAdjusters.lastDayOfYear())},
                {since, today}};
        String[] titles = {"This week", "This month", "This year", "Since"};
        List<LocalDate> dates = new java.util.ArrayList<>();
        for (LocalDate[] range : ranges) {
            // For each range, takes the day before, the first day, the last day and the day after,
            // so every boundary is tested from both sides. That gives 16 dates, some possibly the
            // same day.
            dates.addAll(List.of(range[0].minusDays(1), range[0], range[1], range[1].plusDays(1)));
        }
        for (int i = 0; i < dates.size(); i++) {
            // Item i gets 1 << i, a distinct bit, so a total names exactly which items were
            // counted. For example, a sum missing 2 means index 1 (the week's first day) was left
            // out. All 16 together stay below 65536.
            insert(dates.get(i), 1 << i, food);
        }
        for (int view = 1; view <= 4; view++) {
            LocalDate[] range = ranges[view - 1];
            long expected = 0;
            // Tests all 16 dates, not just this range's four, because a date placed for one range
            // can fall inside another, such as the month's last day inside this week.
            for (int i = 0; i < dates.size(); i++) {
                if (!dates.get(i).isBefore(range[0]) && !dates.get(i).isAfter(range[1])) {
                    expected += 1 << i;
                }
            }
            // commit() writes synchronously, so onUpdate reads the new view; the final assertion
            // shows the stored start rendered in the Since label.
            prefs.edit().putInt("widgetView_" + widgetId, view).putInt("widgetViewStart_" + widgetId, packed(since)).commit();
            shadowOf(manager).getAppWidgetProviderFor(widgetId).onUpdate(app, manager, new int[]{widgetId});
            // Compares only the prefix, because a title may carry more text, as Since does with
            // its date.
            assertTrue(text(R.id.amt_date_label), text(R.id.amt_date_label).startsWith(titles[view - 1]));
            assertEquals(titles[view - 1], amountText(expected), text(R.id.amt_total_label));
        }
        // The loop ends on view 4, so the Since label is left rendered; month and day are
        // unpadded, in M/D/YYYY order.
        assertEquals("Since " + since.getMonthValue() + "/" + since.getDayOfMonth() + "/" + since.getYear(),
                text(R.id.amt_date_label));
    }

    @Test
    public void listRowsAreTheCategoryTotals() {
        int food = CategoryDao.instance.insertCategory("Food");
        int rent = CategoryDao.instance.insertCategory("Rent");
        insert(LocalDate.now(), 1200, food);
        insert(LocalDate.now(), 34, food);
        insert(LocalDate.now(), 5000, rent);
        // View 2, the month range, covers today's three items: 1200 + 34 + 5000 = 6234.
        prefs.edit().putInt("widgetView_" + widgetId, 2).commit();
        shadowOf(manager).getAppWidgetProviderFor(widgetId).onUpdate(app, manager, new int[]{widgetId});
        assertEquals(amountText(6234), text(R.id.amt_total_label));

        // The list's intent, as updateWidget handed it to RemoteViews.setRemoteAdapter.
        Object info = ((Map<?, ?>) ReflectionHelpers.getField(shadowOf(manager), "widgetInfos")).get(widgetId);
        // Reads private fields of Robolectric's shadow and of RemoteViews; if no
        // SetRemoteViewsAdapterIntent action is found, intent stays null and the factory is built
        // from null.
        Intent intent = null;
        for (Object action : (List<?>) ReflectionHelpers.getField(ReflectionHelpers.getField(info, "lastRemoteViews"), "mActions")) {
            if (action.getClass().getSimpleName().equals("SetRemoteViewsAdapterIntent")) {
                intent = ReflectionHelpers.getField(action, "mIntent");
            }
        }
        RemoteViewsService.RemoteViewsFactory factory =
                Robolectric.setupService(HelloWidgetService.class).onGetViewFactory(intent);
        // Calls run in the order a widget host uses: onCreate, then onDataSetChanged before the
        // rows are counted.
        factory.onCreate();
        factory.onDataSetChanged();
        // One row per category, with Food's two items summed to 1234.
        assertEquals(2, factory.getCount());
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < factory.getCount(); i++) {
            // Inflates each row's RemoteViews against a throwaway FrameLayout so its TextViews can
            // be read.
            View row = factory.getViewAt(i).apply(app, new FrameLayout(app));
            rows.append(((TextView) row.findViewById(R.id.widget_row_name)).getText()).append('=')
                    .append(((TextView) row.findViewById(R.id.widget_row_amount)).getText()).append(';');
        }
        assertEquals("Food=" + amountText(1234) + ";Rent=" + amountText(5000) + ";", rows.toString());
        // a later refresh closes the cursor it replaces
        android.database.Cursor first = ((app.settings.CategoryListFactory) factory).categoryCursor;
        factory.onDataSetChanged();
        assertTrue(first.isClosed());
        factory.onDestroy();
    }

    private ActivityController<WidgetConfigureActivity> configure() {
        // setup() takes the activity through create, start and resume, with the widget id in the
        // intent as a configure activity receives it.
        return Robolectric.buildActivity(WidgetConfigureActivity.class,
                new Intent(app, WidgetConfigureActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup();
    }

    @Test
    public void saveStoresTheChoiceAndUpdatesTheWidget() {
        insert(LocalDate.now(), 700, CategoryDao.instance.insertCategory("Food"));
        WidgetConfigureActivity activity = configure().get();
        // Week, then month: the later click must win, so the stored view is 2.
        activity.findViewById(R.id.radio_week).performClick();
        activity.findViewById(R.id.radio_month).performClick();
        ViewGroup form = (ViewGroup) activity.findViewById(R.id.radio_widget_view).getParent();
        // The save button is found as the last child of the radio group's parent, not by id.
        form.getChildAt(form.getChildCount() - 1).performClick();

        assertEquals(2, prefs.getInt("widgetView_" + widgetId, 0));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertEquals("This month", text(R.id.amt_date_label));
        assertEquals(amountText(700), text(R.id.amt_total_label));

        VelbeNor main = CategoryListActivityTest.mainScreen().get();
        // Saves an item from the main screen through the view tagged 5; the widget total must then
        // include it, read back as the newest row of items.
        main.getWindow().getDecorView().findViewWithTag("5").performClick();
        main.findViewById(R.id.save_button).performClick();
        assertEquals(amountText(700 + Long.parseLong(VelbeNorTest.rows("SELECT amount FROM items ORDER BY _id DESC").get(0))),
                text(R.id.amt_total_label));

        shadowOf(manager).getViewFor(widgetId).findViewById(R.id.widget_button1).performClick();
        assertEquals(VelbeNor.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingWithoutSaveCancelsThisWidget() {
        WidgetConfigureActivity activity = configure().get();
        assertEquals(View.GONE, activity.findViewById(R.id.date_picker).getVisibility());
        // The date picker appears only once the custom range is chosen.
        activity.findViewById(R.id.radio_custom).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.date_picker).getVisibility());
        // Finishing without Save must return RESULT_CANCELED with the widget id; under Android's
        // widget configuration contract, a cancelled result means the widget is not placed.
        activity.finish();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(widgetId, shadowOf(activity).getResultIntent()
                .getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }
}
