/*
 * Launches a file pick through mRestoreLauncher. restoreFromUri then unpacks the picked zip into
 * two temporary files, hands them to BackupArchive, and shows one toast whose text comes from the
 * step that ended the restore.
 */
package com.velbenor;

import app.settings.BaseActivity;
import app.settings.IntentContracts;
import app.settings.RestoreResultCallback;
import export.BackupArchive;

import android.app.backup.BackupManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Restores a backup zip written by BackupActivity: the picked zip is unpacked and checked, then
 * the database and the preferences are restored, and the outcome is shown.
 */
public final class RestoreActivity extends BaseActivity {
    public ActivityResultLauncher mRestoreLauncher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restore);
        // Registered in onCreate, because an activity result launcher must be registered before
        // the activity is started.
        mRestoreLauncher = registerForActivityResult(new IntentContracts(3), new RestoreResultCallback(this, 0));
    }

    public final void onRestoreButtonClicked(View view) {
        mRestoreLauncher.launch(null);
    }

    public final void restoreFromUri(Uri uri) {
        // Starts as the corrupted-backup message, which is what shows when unpack returns false.
        int message = R.string.message_backup_corrupted;
        File dbFile = null;
        File prefsFile = null;
        try {
            dbFile = File.createTempFile("velbenor", null);
            prefsFile = File.createTempFile("velbenor", null);
            InputStream in = getContentResolver().openInputStream(uri);
            try {
                if (BackupArchive.unpack(null, in, dbFile, prefsFile)) {
                    message = BackupArchive.restoreDatabase(this, dbFile);
                    // Preferences are restored and the backup service is notified only when the
                    // database step returns message_restore_needed; any other result is shown as
                    // it is.
                    if (message == R.string.message_restore_needed) {
                        message = BackupArchive.restorePreferences(this, prefsFile);
                        BackupManager.dataChanged(getPackageName());
                    }
                }
            } finally {
                // openInputStream may return null, so the close is guarded.
                if (in != null) {
                    in.close();
                }
            }
        } catch (IOException e) {
            Log.e("velbenor", "Cannot read " + uri, e);
            message = R.string.restore_failed;
        } finally {
            // The temporary files are removed whatever happened; a failed delete is only logged.
            if (dbFile != null && !dbFile.delete()) {
                Log.w("velbenor", "Unable to delete " + dbFile);
            }
            if (prefsFile != null && !prefsFile.delete()) {
                Log.w("velbenor", "Unable to delete " + prefsFile);
            }
        }
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
