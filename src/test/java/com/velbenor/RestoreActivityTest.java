/*
 * Robolectric tests of restoring a backup zip through RestoreActivity: the first writes a backup
 * with BackupArchive, changes the database and preferences, and restores it; the second feeds a
 * file that is not a backup. items reads the item table back as text rows, and pick answers the
 * document picker that the restore button opens with a content URI for the file.
 */
package com.velbenor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import androidx.core.content.FileProvider;

import app.database.CategoryDao;
import app.database.ItemSeriesDao;
import export.BackupArchive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RestoreActivityTest {

    private static List<String> items() {
        // Each row is date, amount, category name and memo joined by spaces, in insertion order.
        return VelbeNorTest.rows("SELECT item_date || ' ' || amount || ' ' || c.name || ' ' || memo"
                + " FROM items i JOIN categories c ON c._id = i.category_id ORDER BY i._id");
    }

    /** Picks file, in the cache folder, in the document picker that the activity's button opens: a content:// URI of the app's file provider. */
    static void pick(Activity activity, int buttonId, File file) throws Exception {
        activity.findViewById(buttonId).performClick();
        // The click started a picker for a result, and its request intent is needed to send the
        // answer back.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        new ExportActivityTest().forgetFileProviderRoots();
        Uri picked = FileProvider.getUriForFile(activity, "com.velbenor.generic.file.provider", file);
        // Delivers RESULT_OK with the picked URI as if the user had chosen the file.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
    }

    @Test
    public void restoringABackupUndoesLaterChanges() throws Exception {
        // The activity is set up here only to get a context for the default preferences.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Robolectric.setupActivity(RestoreActivity.class));
        int food = CategoryDao.instance.insertCategory("Food");
        ItemSeriesDao.sInstance.insertItem(1036399, 1250, food, "Lunch", -102, null, null, 1L, 0);
        prefs.edit().putString("dateFormatPref", "dy").putBoolean("use_neg_sign", true).commit();

        File zip = File.createTempFile("backup", ".zip", RuntimeEnvironment.getApplication().getCacheDir());
        // The backup holds the Food item and both preferences as they stand at this point.
        assertEquals(R.string.backup_successful, BackupArchive.write(RuntimeEnvironment.getApplication(), zip, null));

        ItemSeriesDao.sInstance.deleteAllItems();
        // After the backup the Lunch item is gone, a Later item exists, dateFormatPref changes and
        // use_neg_sign is removed.
        ItemSeriesDao.sInstance.insertItem(1036400, 99, CategoryDao.instance.insertCategory("Later"), "x", -102, null, null, 2L, 0);
        prefs.edit().putString("dateFormatPref", "dm").remove("use_neg_sign").commit();

        RestoreActivity restore = Robolectric.setupActivity(RestoreActivity.class);
        pick(restore, R.id.restore_button, zip);
        assertEquals(restore.getString(R.string.message_backup_restored), ShadowToast.getTextOfLatestToast());
        // Only the backed-up row is left, so the restore replaces the items rather than merging
        // them.
        assertEquals(List.of("1036399 1250 Food Lunch"), items());
        assertEquals("dy", prefs.getString("dateFormatPref", null));
        // The removed key is back, so preferences are restored from the backup too.
        assertEquals(true, prefs.getBoolean("use_neg_sign", false));
    }

    @Test
    public void aCorruptedBackupChangesNothing() throws Exception {
        int food = CategoryDao.instance.insertCategory("Food");
        ItemSeriesDao.sInstance.insertItem(1036399, 1250, food, "Lunch", -102, null, null, 1L, 0);
        RestoreActivity restore = Robolectric.setupActivity(RestoreActivity.class);
        // Plain text under a .zip name, so reading it as a backup fails.
        File zip = new File(restore.getCacheDir(), "corrupted.zip");
        try (FileOutputStream out = new FileOutputStream(zip)) {
            out.write("not a backup".getBytes());
        }
        pick(restore, R.id.restore_button, zip);
        assertEquals(restore.getString(R.string.message_backup_corrupted), ShadowToast.getTextOfLatestToast());
        // The item inserted before the failed restore is still there unchanged.
        assertEquals(List.of("1036399 1250 Food Lunch"), items());
    }
}
