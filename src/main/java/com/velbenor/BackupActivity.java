/*
 * Backs up the app's data along one of two routes chosen by a radio group. onCreate binds that
 * radio group and registers two result launchers, each with its own BackupResultHandler variant.
 * The button handler then either writes a timestamped zip into the cache directory and hands that
 * File to the share launcher, or starts the save launcher with no input. performBackup shows a
 * progress bar, has BackupArchive.write do the work, records a successful backup's time under
 * "lastBackupTime" in the default preferences, and hides the bar on both return and throw.
 */
package com.velbenor;

import app.format.PrefsReader;
import app.settings.BackupResultHandler;
import app.settings.BaseActivity;
import app.settings.IntentContracts;
import app.settings.ShareContract;
import export.BackupArchive;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.preference.PreferenceManager;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public final class BackupActivity extends BaseActivity {
    public static final int NONE;
    public RadioGroup mBackupTargetRadio;
    public ActivityResultLauncher mSaveToSdCardLauncher;
    public ActivityResultLauncher mSendToAppLauncher;

    static {
        NONE = 0;
    }

    /**
     * Returns the string resource id that BackupArchive.write reports; onBackUpButtonClicked
     * treats backup_successful as success and shows any other id as a toast. The internal route
     * passes a file and a null stream.
     */
    public final int performBackup(File file, OutputStream outputStream) {
        ProgressBar progressBar = null;
        try {
            View view = findViewById(R.id.progress_bar);
            Intrinsics.checkNotNullExpressionValue(view, "findViewById(...)");
            progressBar = (ProgressBar) view;
            // Shows the bar before the write; both the normal path and the catch block hide it
            // again.
            progressBar.setVisibility(0);
            int result = BackupArchive.write(this, file, outputStream);
            // Only a success moves lastBackupTime forward, so a failed attempt keeps the previous
            // timestamp.
            if (result == R.string.backup_successful) {
                List list = PrefsReader.SEPARATORS;
                SharedPreferences sharedPreferences = getSharedPreferences(android.preference.PreferenceManager.getDefaultSharedPreferencesName(this), 0);
                Intrinsics.checkNotNullExpressionValue(sharedPreferences, "getDefaultSharedPreferences(...)");
                long currentTimeMillis = System.currentTimeMillis();
                // apply writes in the background, so the method does not wait for the preference
                // file to be saved.
                sharedPreferences.edit().putLong("lastBackupTime", currentTimeMillis).apply();
            }
            progressBar.setVisibility(8);
            return result;
        } catch (Throwable throwable) {
            if (progressBar == null) {
                Intrinsics.throwUninitializedPropertyAccessException("progressBar");
                throw null;
            }
            progressBar.setVisibility(8);
            // Rethrows after hiding the bar, so the caller still gets the original failure.
            throw throwable;
        }
    }

    /**
     * Any checked id other than the internal option goes to the save launcher, including no
     * selection at all.
     */
    public final void onBackUpButtonClicked(View view) {
        RadioGroup radioGroup = this.mBackupTargetRadio;
        if (radioGroup == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBackupTargetRadio");
            throw null;
        }
        if (radioGroup.getCheckedRadioButtonId() == R.id.backup_target_internal) {
            File cacheDir = getCacheDir();
            Calendar gregorianCalendar = new GregorianCalendar();
            // Calendar months count from zero, so a month field of 2 becomes 3 and is printed as
            // 03; field 11 is the 24-hour hour.
            Object[] formatArgs = {Integer.valueOf(gregorianCalendar.get(1)), Integer.valueOf(gregorianCalendar.get(2) + 1), Integer.valueOf(gregorianCalendar.get(5)), Integer.valueOf(gregorianCalendar.get(11)), Integer.valueOf(gregorianCalendar.get(12))};
            // The name has the shape velbenor-YYYYMMDD-HHMM.zip, zero-padded, so two backups
            // in the same minute get the same name.
            String fileName = String.format("velbenor-%d%02d%02d-%02d%02d.zip", Arrays.copyOf(formatArgs, formatArgs.length));
            File file = new File(cacheDir, fileName);
            // A null stream sends the archive to the cache file, which then exists for the share
            // launcher to use.
            int result = performBackup(file, null);
            if (result == R.string.backup_successful) {
                ActivityResultLauncher launcher = this.mSendToAppLauncher;
                if (launcher != null) {
                    launcher.launch(file);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("mSendToAppLauncher");
                    throw null;
                }
            }
            // Reached only on failure; the result id doubles as the message text.
            Toast.makeText(this, result, 1).show();
            return;
        }
        ActivityResultLauncher saveLauncher = this.mSaveToSdCardLauncher;
        if (saveLauncher != null) {
            saveLauncher.launch(null);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("mSaveToSdCardLauncher");
            throw null;
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_backup);
        View view = findViewById(R.id.backup_target_radiogroup);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(...)");
        this.mBackupTargetRadio = (RadioGroup) view;
        IntentContracts intentContracts = new IntentContracts(0);
        this.mSaveToSdCardLauncher = registerForActivityResult(intentContracts, new BackupResultHandler(this, 0));
        // The share contract gets this activity, and the second handler uses variant 1 where the
        // save route uses 0.
        this.mSendToAppLauncher = registerForActivityResult(new ShareContract(this, 0), new BackupResultHandler(this, 1));
    }
}
