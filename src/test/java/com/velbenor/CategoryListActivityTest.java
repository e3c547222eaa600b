/*
 * Holds shared helpers for the category and currency list screens, plus one end-to-end category
 * test. mainScreen and openFromMenu open a list screen the way a user does, from the main screen's
 * menu. add, press, delete and shownDialog drive the screen's dialogs, each idling the main looper
 * so the dialog or its effect is in place; rowText and items read back the list and the items
 * table. The test adds, renames and deletes a category that has an item, then checks the list, the
 * main screen's spinner, the database and the registry cache.
 */
package com.velbenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Spinner;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.database.CategoryDao;
import app.database.CurrencyRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CategoryListActivityTest {

    /** The main screen, past its licence; the list screens are opened from its menu. */
    static ActivityController<VelbeNor> mainScreen() {
        // Stores the licence answer first so the main screen opens past its licence.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("eula", "accepted_v0").apply();
        ActivityController<VelbeNor> main = Robolectric.buildActivity(VelbeNor.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    static <T extends Activity> T openFromMenu(ActivityController<VelbeNor> main, int menuId, Class<T> screen) {
        // Feeds the menu selection straight to the handler; the intent it starts must target the
        // expected screen.
        main.get().onOptionsItemSelected(new RoboMenuItem(menuId));
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // The main screen is paused and stopped as if covered by the new screen, so tests can
        // restart it later and see the changes.
        main.pause().stop();
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    static boolean picks(Spinner picker, String name) {
        for (int i = 0; i < picker.getCount(); i++) {
            // Column 1 of each spinner row's cursor holds the name compared here.
            if (name.equals(((Cursor) picker.getItemAtPosition(i)).getString(1))) {
                return true;
            }
        }
        return false;
    }

    static AlertDialog shownDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the screen's add button and types name into the dialog's field; returns the dialog. */
    static AlertDialog add(Activity screen, int field, String name) {
        screen.findViewById(R.id.add_button).performClick();
        AlertDialog add = shownDialog();
        ((EditText) add.findViewById(field)).setText(name);
        return add;
    }

    /** Opens row position and deletes it through the dialog's delete button and its confirmation. */
    static void delete(ListView list, int position) {
        shadowOf(list).performItemClick(position);
        // The edit dialog's neutral button starts deletion, and the confirmation's positive button
        // removes the row.
        press(shownDialog(), AlertDialog.BUTTON_NEUTRAL);
        press(shownDialog(), AlertDialog.BUTTON_POSITIVE);
    }

    /** Opens row position of a new list screen, rotates it and returns the edit dialog built again. */
    static <T extends Activity> AlertDialog editDialogAfterRotation(Class<T> screen, int listId, int position) {
        ActivityController<T> rotating = Robolectric.buildActivity(screen).setup();
        shadowOf((ListView) rotating.get().findViewById(listId)).performItemClick(position);
        // Idling first lets the edit dialog show before recreation, so the dialog returned is the
        // one rebuilt afterwards.
        shownDialog();
        rotating.recreate();
        return shownDialog();
    }

    static String rowText(ListView list, int position) {
        // Builds a fresh row view with nothing to reuse, so the text reflects the adapter's
        // current data.
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    static long items(String column, int id) {
        // Counts items whose given column equals id, confirming that a deleted entry leaves no
        // items behind.
        return android.database.DatabaseUtils.queryNumEntries(CategoryDao.instance.database, "items",
                column + "=?", new String[]{String.valueOf(id)});
    }

    @Test
    public void addRenameDeleteWithItems() {
        ActivityController<VelbeNor> main = mainScreen();
        CategoryListActivity activity = openFromMenu(main, R.id.action_categories, CategoryListActivity.class);
        ListView list = activity.findViewById(R.id.category_list);
        int before = list.getCount();

        // The name is typed with surrounding spaces; the spinner check below expects plain Books.
        press(add(activity, R.id.text1, "  Books "), AlertDialog.BUTTON_POSITIVE);
        assertEquals(before + 1, list.getCount());
        // Restarting the stopped main screen must pick up the new category in its spinner.
        main.restart().start().resume();
        org.junit.Assert.assertTrue(picks(main.get().mCategorySpinner, "Books"));

        int position = -1;
        // Searches by text because the new row's place depends on list order; the last match wins,
        // and position stays -1 if none matches.
        for (int i = 0; i < list.getCount(); i++) {
            if ("Books".equals(rowText(list, i))) {
                position = i;
            }
        }
        int id = (int) list.getAdapter().getItemId(position);
        // An item in this category, so the later delete has items to handle; the count after it
        // must be zero.
        app.database.ItemSeriesDao.sInstance.insertItem(1036399, 100, id, null, -102, null, null, 1L, 0);

        shadowOf(list).performItemClick(position);
        AlertDialog edit = shownDialog();
        ((EditText) edit.findViewById(R.id.text1)).setText("Novels");
        press(edit, AlertDialog.BUTTON_POSITIVE);
        // The rename must reach the registry's cached entry as well as the list row.
        assertEquals("Novels", CurrencyRegistry.sCategory.get(id).name);
        assertEquals("Novels", rowText(list, position));

        assertEquals("Novels", ((EditText) editDialogAfterRotation(CategoryListActivity.class, R.id.category_list, position)
                .findViewById(R.id.text1)).getText().toString());

        delete(list, position);
        assertEquals(before, list.getCount());
        assertEquals(0, items("category_id", id));
        // Deletion also drops the id from the registry cache.
        assertNull(CurrencyRegistry.sCategory.cache.get(id));
    }
}
