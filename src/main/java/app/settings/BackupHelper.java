/*
 * Backs up the configured files through the platform file backup helper, then records the current
 * time under lastBackupTime in the default shared preferences, where the backup settings screen
 * reads it.
 */
package app.settings;

import android.app.backup.BackupDataOutput;
import android.app.backup.FileBackupHelper;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import app.format.PrefsReader;

import com.velbenor.MyBackupAgent;

import java.util.List;

public final class BackupHelper extends FileBackupHelper {
    public final MyBackupAgent agent;

    public BackupHelper(MyBackupAgent agent, String[] files) {
        super(agent, files);
        this.agent = agent;
    }

    @Override
    public void performBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) {
        // The files are written first, and the time is stored only after the base backup returns
        // without throwing.
        super.performBackup(oldState, data, newState);
        try {
            List separators = PrefsReader.SEPARATORS;
            Context context = this.agent;
            SharedPreferences mPref = context.getSharedPreferences(android.preference.PreferenceManager.getDefaultSharedPreferencesName(context), 0);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(mPref, "getDefaultSharedPreferences(...)");
            long dateInMillis = System.currentTimeMillis();
            // apply() writes in the background, and any failure here is only logged, so it never
            // fails the backup itself.
            mPref.edit().putLong("lastBackupTime", dateInMillis).apply();
        }
        catch (Exception e) {
            Log.w("velbenor", "Failed to save back up time");
        }
    }
}
