/*
 * Drives the settings screen by tapping preference rows by title and answering the choice dialogs
 * they open. It then checks what was stored in the default shared preferences, the row summaries,
 * toasts and any activity started. Each test gets a freshly set-up activity whose decor view is
 * the root that tap and summaryOf search; a test that opens settings another way must replace root
 * first. tap and pick both run the main looper afterwards, so click handlers, dialog creation and
 * summary updates have finished before the next assertion reads them.
 */
package com.velbenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.preference.PreferenceManager;

import app.database.ItemSeriesDao;
import app.format.DateOrder;
import app.format.PrefsReader;
import app.format.SubtotalPeriod;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // every row on screen
public class SettingsActivityTest {
    /**
     * The same store the screen writes to, read back either through PrefsReader or directly by
     * key.
     */
    private SharedPreferences prefs;
    private ActivityController<SettingsActivity> controller;
    /**
     * Searched by tap and summaryOf; reassigned when a test works with a settings activity it
     * reached from the main screen.
     */
    private View root;

    @Before
    public void start() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // setup() takes the activity through create, start and resume, so the preference rows
        // exist before any test taps them.
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        root = controller.get().getWindow().getDecorView();
    }

    /** Taps the preference row whose title is title. */
    private void tap(String title) {
        // Row lookup is shared with MoreSettingsActivityTest; idleFor advances the looper clock by
        // 100 ms as well as running queued work, so short delayed posts from the click also run.
        MoreSettingsActivityTest.row(root, title).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    /** Picks item position of the choice dialog open now; returns the position it had checked. */
    private int pick(int position) {
        // The checked position is read before the click, so the return value is the choice the
        // dialog showed as stored, not the one just picked.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int checked = list.getCheckedItemPosition();
        // getChildAt takes a child index, which equals the position only while the list starts at
        // its first row; the tall screen qualifier keeps every row laid out.
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
        return checked;
    }

    private String summaryOf(String title) {
        // The summary is looked up by android.R.id.summary in the title view's parent, which is
        // the whole row.
        View row = (View) MoreSettingsActivityTest.find(root, title).getParent();
        return ((android.widget.TextView) row.findViewById(android.R.id.summary)).getText().toString();
    }

    @Test
    public void eachChoiceWritesItsPreferenceAndSummary() {
        // Read up front because the expected summary is a sample day in the current year formatted
        // with the chosen pattern.
        int year = new GregorianCalendar().get(Calendar.YEAR);
        controller.pause().resume(); // paused without a stop, as under another window
        tap("Date format");
        pick(5); // day-month-year with the third separator
        assertEquals(DateOrder.DMY, PrefsReader.getDateOrder(prefs));
        assertEquals('-', PrefsReader.getDateSeparator(prefs));
        assertEquals("31-12-" + year, summaryOf("Date format"));

        tap("Order");
        pick(1);
        assertFalse(PrefsReader.getSortOrder(prefs).isAscending());
        assertEquals("Latest at top", summaryOf("Order"));

        tap("Font size");
        pick(1);
        assertTrue(PrefsReader.getFontSize(prefs).isLarge());
        assertEquals("Large", summaryOf("Font size"));

        tap("Week starts on");
        assertEquals(1, pick(0)); // Monday was the default
        assertEquals(0, PrefsReader.getWeekStart(prefs));

        tap("Subtotal");
        pick(2);
        assertEquals(SubtotalPeriod.WEEK, PrefsReader.getSubtotalPeriod(prefs));
        // Reopening the dialog must show position 2, the WEEK just stored, which pick returns
        // before choosing position 3 for DAY.
        tap("Subtotal");
        assertEquals(2, pick(3)); // the dialog checks what was stored
        assertEquals(SubtotalPeriod.DAY, PrefsReader.getSubtotalPeriod(prefs));
    }

    @Test
    public void theMainScreenShowsTheDateFormatChosenThereOnBack() {
        // Saves one item for today through the main screen's keypad, so after returning from
        // settings the recent list has a row whose date text can be checked.
        app.database.CategoryDao.instance.insertCategory("Food");
        ActivityController<VelbeNor> main = CategoryListActivityTest.mainScreen();
        main.get().getWindow().getDecorView().findViewWithTag("5").performClick();
        main.get().findViewById(R.id.save_button).performClick();
        SettingsActivity settings = CategoryListActivityTest.openFromMenu(main, R.id.action_settings, SettingsActivity.class);
        root = settings.getWindow().getDecorView();
        tap("Date format");
        pick(5);
        // Back finishes settings; restart, start and resume on the main controller replay the
        // return to it, which is when it must apply the new date format.
        settings.onBackPressed();
        main.restart().start().resume();
        GregorianCalendar today = new GregorianCalendar();
        // Built from today's day, month plus one (Calendar months start at 0) and four-digit year,
        // unpadded and joined by '-'.
        String date = today.get(Calendar.DAY_OF_MONTH) + "-" + (today.get(Calendar.MONTH) + 1) + "-" + today.get(Calendar.YEAR);
        assertEquals(date, ((android.widget.TextView) main.get().findViewById(R.id.date_button)).getText().toString());
        ListView recent = main.get().findViewById(R.id.recent_list);
        // The recent list fills in the background, so its single row is polled for.
        VelbeNorTest.waitFor(() -> recent.getAdapter().getCount() == 1);
        View row = recent.getAdapter().getView(0, null, recent);
        // The recent row shows a two-digit year: the last four characters of date are dropped and
        // year % 100 appended, so a year of 2024 ends the text with 24.
        assertEquals(date.substring(0, date.length() - 4) + (today.get(Calendar.YEAR) % 100),
                ((android.widget.TextView) row.findViewById(R.id.item_date)).getText().toString());
    }

    @Test
    public void sevenTapsOnAboutAddDeveloperOptions() {
        // After the seventh tap the toast, the stored developerOptions flag and a new Developer
        // options row that starts DeveloperOptionsSettingsActivity are all expected.
        for (int i = 0; i < 7; i++) {
            tap("About");
        }
        assertEquals("Developer options enabled", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.getBoolean("developerOptions", false));
        tap("Developer options");
        assertEquals(DeveloperOptionsSettingsActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void donationEndsInBillingErrorWithNothingBought() {
        tap("Donate");
        // Exactly one toast is expected, and no activity may have been started for the purchase.
        assertEquals("Billing Error (code=2)", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void clearMemoHintsEmptiesTheTable() {
        // A hint row is written straight into memo_hints, so the table is non-empty before the
        // clear.
        ItemSeriesDao.sMemoHintsInstance.database.execSQL("INSERT INTO memo_hints (memo, creation_date) VALUES ('lunch', 0)");
        tap("Clear memo hints");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button confirms the clear; idling lets the deletion run before the row
        // count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, DatabaseUtils.queryNumEntries(ItemSeriesDao.sMemoHintsInstance.database, "memo_hints"));
    }

    @Test
    public void themeToggleRestartsAndBackRelaunchesTheMainScreen() {
        // Toggling the theme stores the theme flag and finishes this activity, leaving a restart
        // intent as the next started activity.
        tap("Dark theme");
        assertTrue(prefs.getBoolean("theme", false));
        assertTrue(controller.get().isFinishing());
        android.content.Intent restart = shadowOf(controller.get()).getNextStartedActivity();
        // The restart intent is run as a new settings activity; back from that one is expected to
        // start VelbeNor by explicit component.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class, restart).setup().get();
        again.onBackPressed();
        assertEquals(VelbeNor.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void creditAndEulaShowTheirTexts() {
        // Each row opens a dialog whose view tree must contain the whole credit or license string
        // resource.
        tap("Credits");
        assertNotNull(MoreSettingsActivityTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                controller.get().getString(R.string.credit)));
        tap("License agreement");
        assertNotNull(MoreSettingsActivityTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                controller.get().getString(R.string.eula_text)));
    }

    @Test
    @Config(qualifiers = "fr-h2000dp")
    public void englishOverrideRelaunchesInEnglish() {
        // With French resources the row is found by its localized title; the tap must store
        // englishOverride, switch the base context's locale to English and relaunch with
        // isThemeOrLanguageChanged set.
        tap(controller.get().getString(R.string.settings_english));
        assertTrue(prefs.getBoolean("englishOverride", false));
        assertEquals("en", controller.get().getBaseContext().getResources().getConfiguration().locale.getLanguage());
        assertTrue(shadowOf(controller.get()).getNextStartedActivity().getBooleanExtra("isThemeOrLanguageChanged", false));
    }
}
