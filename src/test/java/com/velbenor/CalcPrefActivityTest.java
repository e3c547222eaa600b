/*
 * Sets the tax rate through the preferences screen and checks both the stored value and the row's
 * summary. The typed 7.5 must come back from PrefsReader.getTaxRate as 0.075, a fraction of one.
 * The row must display it to three decimals as 7.500%.
 */
package com.velbenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.preference.PreferenceManager;

import app.format.PrefsReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CalcPrefActivityTest {

    /** The tax rate typed in the dialog is stored as a percent and read back by PrefsReader. */
    @Test
    public void taxRateReachesPrefsReader() {
        CalcPrefActivity activity = Robolectric.buildActivity(CalcPrefActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // Finds the row by its visible title and opens its dialog.
        MoreSettingsActivityTest.row(root, "Tax rate (%)").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.taxRateInput);
        input.setText("7.5");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling for 100 ms also runs work posted with a delay in that span, so the stored value
        // and the summary are in place before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));

        assertEquals(0.075, PrefsReader.getTaxRate(
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())), 1e-9);
        assertNotNull(MoreSettingsActivityTest.find(root, "7.500%"));
    }
}
