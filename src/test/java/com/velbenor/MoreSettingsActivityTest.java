/*
 * Robolectric test of the more-settings screen: a stored lastBackupTime must show as an age on the
 * backup row and as a date and time on the restore row, and each row must start its own activity.
 * find and row locate views by their text and are reused by other tests.
 */
package com.velbenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MoreSettingsActivityTest {

    /**
     * Depth-first search for the first TextView whose text equals text, returning null when none
     * does; contentEquals compares contents, so styled text matches too.
     */
    public static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The preference row whose title is title. */
    public static View row(View root, String title) {
        // Goes two levels up from the title TextView to the clickable preference row; if the title
        // isn't found, find returns null and this throws NullPointerException.
        return (View) find(root, title).getParent().getParent();
    }

    /** The summaries tell the last backup's age and time; the entries open backup and restore. */
    @Test
    public void showsLastBackupAndOpensBackupAndRestore() {
        // 26 hours and 5 minutes back, which the summary should state as 1 day 2 hours 5 minutes.
        long backupTime = System.currentTimeMillis() - (26 * 60 + 5) * 60000L;
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("lastBackupTime", backupTime).commit();
        MoreSettingsActivity activity = Robolectric.buildActivity(MoreSettingsActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();

        View backup = row(root, "Back up");
        assertTrue(find(backup, "Last backup: 1 day 2 hours 5 minutes ago") != null);
        View restore = row(root, "Restore a backup");
        // The expected text uses the platform's date and time formats for the activity, so the
        // check holds whatever layout the locale gives them.
        assertTrue(find(restore, "Last backup: " + android.text.format.DateFormat.getDateFormat(activity)
                .format(new java.util.Date(backupTime)) + " " + android.text.format.DateFormat
                .getTimeFormat(activity).format(new java.util.Date(backupTime))) != null);

        backup.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.velbenor.BackupActivity", started.getComponent().getClassName());
        restore.performClick();
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.velbenor.RestoreActivity", started.getComponent().getClassName());
    }
}
