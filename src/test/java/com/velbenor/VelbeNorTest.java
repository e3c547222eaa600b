/*
 * Tests the main entry screen: the EULA gate and category seeding, the keypad calculator and
 * amount display, saving, editing and deleting items, weekly repeats, subtotals, tag chips, memo
 * hints and menu navigation. Keys are pressed by finding views by their tag text, and results are
 * checked by SQL against the item database through rows. Anything loaded in the background is
 * awaited with waitFor, which polls the main looper. waitFor and rows are public because the other
 * screen tests reuse them.
 */
package com.velbenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import app.database.CurrencyDao;
import app.database.ItemSeriesDao;
import app.settings.DecimalSeparator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class VelbeNorTest {
    private SharedPreferences prefs;
    /**
     * Id of the USD currency created before each test, expected in saved items' currency_id.
     */
    private int usd;

    @Before
    public void setUp() throws Exception {
        // Blocks until an empty task submitted to SeriesExpander.executor has run.
        app.settings.SeriesExpander.executor.submit(() -> { }).get();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // USD is created with DOT_DEC, and the tests key decimals with the '.' key and expect dots
        // in the display.
        usd = CurrencyDao.instance.insertCurrency("USD", true, DecimalSeparator.DOT_DEC);
    }

    /** Runs the main looper until condition holds, giving background work (loaders, sockets) time. */
    public static void waitFor(BooleanSupplier condition) {
        // Up to 1000 rounds of idling and sleeping 20 ms, about 20 seconds in all; the sleep gives
        // threads other than the main looper time to progress.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        // A last idle and check after the loop, so a condition met in the final round still passes
        // and one never met fails with timed out.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    public static List<String> rows(String sql) {
        List<String> rows = new ArrayList<>();
        // Only column 0 is read, so each query joins its fields with '|' into one string per row;
        // try-with-resources closes the cursor.
        try (Cursor c = ItemSeriesDao.sInstance.database.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                rows.add(c.getString(0));
            }
        }
        return rows;
    }

    private VelbeNor start(Intent intent) {
        ActivityController<VelbeNor> controller = Robolectric.buildActivity(VelbeNor.class, intent).setup();
        // The extra idle runs work posted during startup, such as showing the EULA dialog, before
        // the test looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private VelbeNor startAccepted() {
        VelbeNor activity = CategoryListActivityTest.mainScreen().get();
        // Categories are added only when none exist; loadCursors then refreshes the activity's
        // cursors so its spinner sees them.
        if (activity.categoryCursor.getCount() == 0) {
            app.widget2.WidgetViewUtils.getCategoryDao().insertCategory("Food");
            app.widget2.WidgetViewUtils.getCategoryDao().insertCategory("Rent");
            activity.loadCursors();
        }
        return activity;
    }

    private static void keys(VelbeNor activity, String keys) {
        // Keys are space-separated view tags, so "1 2 . 5" clicks the views tagged 1, 2, . and 5
        // in that order.
        for (String key : keys.split(" ")) {
            activity.getWindow().getDecorView().findViewWithTag(key).performClick();
        }
    }

    private static String display(VelbeNor activity) {
        return ((TextView) activity.findViewById(R.id.amount)).getText().toString();
    }

    @Test
    public void eulaDeclineFinishesAndAcceptSeedsCategoriesOnce() {
        VelbeNor declined = start(new Intent());
        // Declining must finish the activity and store no eula value.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(declined.isFinishing());
        assertNull(prefs.getString("eula", null));

        VelbeNor activity = start(new Intent());
        AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
        eula.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting stores accepted_v0 and seeds one category per entry of initial_categories.
        assertEquals("accepted_v0", prefs.getString("eula", null));
        int seeded = activity.getResources().getStringArray(R.array.initial_categories).length;
        assertEquals(seeded, activity.mCategorySpinner.getCount());

        // Clearing the shadow's dialog record means a null latest dialog on the third start shows
        // no EULA appeared, and the unchanged count shows seeding ran once.
        ShadowAlertDialog.reset();
        start(new Intent());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(List.of(String.valueOf(seeded)), rows("SELECT count(*) FROM categories"));
    }

    @Test
    public void savedItemsGoToTheTableAndTheRecentList() {
        VelbeNor activity = startAccepted();
        // 1 2 . 5 is stored as 1250, so amounts are kept in hundredths; with income toggled, a
        // keyed 3 is stored as -300.
        keys(activity, "1 2 . 5");
        ((TextView) activity.findViewById(R.id.memo)).setText("Lunch");
        activity.findViewById(R.id.save_button).performClick();
        keys(activity, "3");
        activity.findViewById(R.id.income).performClick();
        activity.findViewById(R.id.save_button).performClick();

        // item_date is today in the integer form AmountFormatUtils.toDateInt produces.
        String today = String.valueOf(app.format.AmountFormatUtils.toDateInt(app.format.AmountFormatUtils.today()));
        assertEquals(List.of("1250|Lunch|" + usd + "|" + today, "-300||" + usd + "|" + today),
                rows("SELECT amount || '|' || memo || '|' || currency_id || '|' || item_date FROM items ORDER BY _id"));
        // Only the non-empty memo becomes a hint, and the display is reset to 0 after saving.
        assertEquals(List.of("Lunch"), rows("SELECT memo FROM memo_hints"));
        assertEquals("0", display(activity));
        ListView recent = activity.findViewById(R.id.recent_list);
        waitFor(() -> recent.getAdapter().getCount() == 2);
    }

    @Test
    public void saveWithoutAmountIsRefused() {
        VelbeNor activity = startAccepted();
        activity.findViewById(R.id.save_button).performClick();
        // With nothing keyed, save shows enter_amount and writes no row.
        assertEquals(activity.getString(R.string.enter_amount), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("0"), rows("SELECT count(*) FROM items"));
    }

    @Test
    public void calculatorChainsDividesAndAddsTax() {
        VelbeNor activity = startAccepted();
        // Operators apply left to right without precedence: 2 + 3 gives 5, times 4 gives 20.
        keys(activity, "2 + 3 * 4 =");
        assertEquals("20.00", display(activity));
        keys(activity, "C 7 / 2 =");
        assertEquals("3.50", display(activity));
        // Dividing by zero leaves 9.00 on display.
        keys(activity, "C 9 / 0 =");
        assertEquals("9.00", display(activity));
        // With taxRatePref 10, T adds the rate: 100 becomes 110.00.
        prefs.edit().putString("taxRatePref", "10").apply();
        keys(activity, "C 1 0 0 T");
        assertEquals("110.00", display(activity));
        // Only two decimals are kept: the keyed 5.123 shows as 5.12.
        keys(activity, "C 5 . 1 2 3");
        assertEquals("5.12", display(activity));
    }

    @Test
    public void recentRowOpensTheItemAndLongPressSelects() {
        VelbeNor activity = startAccepted();
        keys(activity, "4");
        activity.findViewById(R.id.save_button).performClick();
        ListView recent = activity.findViewById(R.id.recent_list);
        waitFor(() -> recent.getChildCount() == 1 || recent.getAdapter().getCount() == 1);
        // Measuring and laying out by hand creates the row views, so getChildAt(0) has a row to
        // press.
        recent.measure(0, 0);
        recent.layout(0, 0, 1000, 1000);
        View row = recent.getChildAt(0);
        // Long press toggles the selection flag of position 0 on and off; a plain tap then starts
        // VelbeNor again carrying the item's id in EXTRA_ITEM_ID.
        row.performLongClick();
        assertTrue(activity.recentItemSelected[0]);
        row.performLongClick();
        assertFalse(activity.recentItemSelected[0]);
        row.performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(VelbeNor.class.getName(), edit.getComponent().getClassName());
        assertEquals(Integer.parseInt(rows("SELECT _id FROM items").get(0)), edit.getIntExtra(VelbeNor.EXTRA_ITEM_ID, 0));
    }

    @Test
    public void editingAnItemUpdatesItAndDeleteRemovesIt() {
        // The EULA preference is written and the item inserted through the DAO directly, so the
        // editor opens on an existing item without the EULA step.
        prefs.edit().putString("eula", "accepted_v0").apply();
        int food = app.widget2.WidgetViewUtils.getCategoryDao().insertCategory("Food");
        // 725 hundredths shows as 7.25.
        int id = ItemSeriesDao.sInstance.insertItem(app.format.AmountFormatUtils.toDateInt(app.format.AmountFormatUtils.today()),
                725, food, "Bread", usd, null, null, 1L, 0);
        Intent intent = new Intent().putExtra(VelbeNor.EXTRA_ITEM_ID, id);
        VelbeNor editor = start(intent);
        assertEquals("7.25", display(editor));
        assertEquals("Bread", ((TextView) editor.findViewById(R.id.memo)).getText().toString());
        // C clears before 8, so the saved amount is 800 with the memo kept, and saving an opened
        // item finishes the editor.
        keys(editor, "C 8");
        editor.findViewById(R.id.save_button).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(List.of("800|Bread"), rows("SELECT amount || '|' || memo FROM items"));

        // A second editor on the same id deletes after confirmation and also finishes.
        VelbeNor deleter = start(intent);
        deleter.findViewById(R.id.delete_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(deleter.isFinishing());
        assertEquals(List.of("0"), rows("SELECT count(*) FROM items"));
    }

    @Test
    public void menuReachesTheOtherScreens() {
        VelbeNor activity = startAccepted();
        // ids and screens are parallel arrays: each menu id must start the activity named at the
        // same index.
        int[] ids = {R.id.action_item_list, R.id.action_custom_view, R.id.action_export, R.id.action_backup,
                R.id.action_sync, R.id.action_categories, R.id.action_currencies, R.id.action_tags,
                R.id.action_bulk_update, R.id.action_calculator, R.id.action_settings};
        String[] screens = {"ItemListActivity", "CustomViewActivity", "ExportActivity", "MoreSettingsActivity",
                "SyncActivity", "CategoryListActivity", "CurrencyListActivity", "TagListActivity",
                "BulkUpdateActivity", "CalcPrefActivity", "SettingsActivity"};
        for (int i = 0; i < ids.length; i++) {
            assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(ids[i])));
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertNotNull(started);
            assertEquals("com.velbenor." + screens[i], started.getComponent().getClassName());
        }
    }

    @Test
    public void weeklyRepeatSavesTheSeriesAndItsItems() {
        VelbeNor activity = startAccepted();
        keys(activity, "5 0");
        activity.findViewById(R.id.repeat_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The repeat dialog is the fragment tagged repeat; accepting its defaults gives a series
        // row with freq 2, interval 1 and today's day of week.
        VelbeNor.RepeatDialog repeat = (VelbeNor.RepeatDialog) activity.getSupportFragmentManager().findFragmentByTag("repeat");
        ((AlertDialog) repeat.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.save_button).performClick();

        java.util.GregorianCalendar today = app.format.AmountFormatUtils.today();
        // The keyed 5 0 is stored as 5000.
        assertEquals(List.of("2|1|5000|" + today.get(java.util.Calendar.DAY_OF_WEEK)),
                rows("SELECT freq || '|' || interval || '|' || amount || '|' || day FROM series"));
        String series = rows("SELECT _id FROM series").get(0);
        // weekly from today through the last day of next month, where the app start's series run ends
        java.util.GregorianCalendar end = (java.util.GregorianCalendar) today.clone();
        // Adding two months, moving to day 1 and stepping back one day lands on the last day of
        // next month; from any day in month 3, end is the last day of month 4.
        end.add(java.util.Calendar.MONTH, 2);
        end.set(java.util.Calendar.DAY_OF_MONTH, 1);
        end.add(java.util.Calendar.DAY_OF_MONTH, -1);
        List<Integer> dates = new ArrayList<>();
        // Every seventh day from today through end; the table must hold that many items, all in
        // this series, the latest on the last such day.
        for (java.util.GregorianCalendar day = today; !day.after(end); day.add(java.util.Calendar.DAY_OF_MONTH, 7)) {
            dates.add(app.format.AmountFormatUtils.toDateInt(day));
        }
        assertEquals(List.of(dates.size() + "|" + series + "|" + dates.get(dates.size() - 1)),
                rows("SELECT count(*) || '|' || min(series_id) || '|' || max(item_date) FROM items"));
        // The floating text shown after a save is still visible when the checks finish.
        assertEquals(View.VISIBLE, activity.mFloatingTextLayout.getVisibility());
    }

    @Test
    public void subtotalDialogListsTheItemsOfThePeriod() {
        VelbeNor activity = startAccepted();
        keys(activity, "7");
        activity.findViewById(R.id.save_button).performClick();
        // Setting subtotalPref to month must give the dialog the subtotal_month title.
        prefs.edit().putString("subtotalPref", "month").apply();
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_subtotal)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.findViewById(R.id.date_range_list);
        // The period's list loads in the background and must hold the one item just saved.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(activity.getString(R.string.subtotal_month), shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void chosenTagsShowAsChipsThatATapRemovesAndAreSaved() {
        int work = app.database.TagDao.sTagDao.insertTag(0xff3366cc, "work");
        int home = app.database.TagDao.sTagDao.insertTag(0xff33cc66, "home");
        VelbeNor activity = startAccepted();
        // The box holds a first non-chip child plus one view per chosen tag, hence 3 for two tags;
        // the chip tagged with home's id removes home when tapped.
        pickTags(activity, work, home);
        ViewGroup box = activity.findViewById(R.id.tag1_box);
        assertEquals(3, box.getChildCount());
        box.findViewWithTag(home).performClick();
        assertEquals(List.of("work"), chips(box));
        // "New tag", then Cancel in the colour picker, adds no tag
        activity.findViewById(R.id.tag1_box).performClick();
        // The latest dialog's negative button is pressed twice, idling first each time so the next
        // dialog is showing.
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        keys(activity, "9");
        activity.findViewById(R.id.save_button).performClick();
        // tag_ids holds the chosen ids in braces and tag2_ids is NULL, turned into an empty string
        // by ifnull; saving clears the chips, so the next pick starts from none.
        assertEquals(List.of("{" + work + "}|"), rows("SELECT tag_ids || '|' || ifnull(tag2_ids, '') FROM items"));
        assertEquals(List.of(), chips(box));
        pickTags(activity, home);
        assertEquals(List.of("home"), chips(box));
    }

    private static void pickTags(VelbeNor activity, int... ids) {
        activity.findViewById(R.id.tag1_box).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView tags = dialog.findViewById(R.id.tag_list);
        for (int id : ids) {
            // Every click uses position 0; the id argument alone tells the picker which tag was
            // chosen.
            tags.performItemClick(tags, 0, id);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> chips(ViewGroup box) {
        List<String> names = new ArrayList<>();
        // Starts at index 1 to skip the box's first child and counts only visible views as chips.
        for (int i = 1; i < box.getChildCount(); i++) {
            if (box.getChildAt(i).getVisibility() == View.VISIBLE) {
                names.add(((TextView) box.getChildAt(i)).getText().toString());
            }
        }
        return names;
    }

    @Test
    public void memoFieldOffersTheCategorysMemosAndMatchesHints() {
        VelbeNor activity = startAccepted();
        AutoCompleteTextView memo = activity.findViewById(R.id.memo);
        keys(activity, "5");
        memo.setText("Lunch");
        activity.findViewById(R.id.save_button).performClick();
        // Saving clears the memo field; the suggestions load in the background, hence the polling.
        waitFor(() -> memo.getText().length() == 0);
        // Clicking the empty field lists this category's memos; each suggestion is a Cursor row
        // with the memo in column 1.
        memo.performClick();
        waitFor(() -> memo.getAdapter().getCount() == 1);
        assertEquals("Lunch", ((Cursor) memo.getAdapter().getItem(0)).getString(1));
        // Typed text filters the hints: xy matches none, while lu matches Lunch whatever the case.
        memo.setText("xy");
        waitFor(() -> memo.getAdapter().getCount() == 0);
        memo.setText("lu");
        waitFor(() -> memo.getAdapter().getCount() == 1);
        ((CursorAdapter) memo.getAdapter()).getView(0, null, (ViewGroup) memo.getParent()).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows("SELECT memo FROM memo_hints").isEmpty());
    }

    @Test
    public void floatingTextHidesThreeSecondsAfterASave() {
        VelbeNor activity = startAccepted();
        keys(activity, "2");
        activity.findViewById(R.id.save_button).performClick();
        assertEquals(View.VISIBLE, activity.mFloatingTextLayout.getVisibility());
        // Advancing the looper clock three seconds runs the delayed hide, which leaves the layout
        // INVISIBLE rather than GONE.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals(View.INVISIBLE, activity.mFloatingTextLayout.getVisibility());
    }
}
