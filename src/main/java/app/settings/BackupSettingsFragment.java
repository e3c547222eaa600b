/*
 * Shows how long ago the last backup ran on one preference and its exact date and time on another,
 * both read from the lastBackupTime value that the backup helper stores. onCreatePreferences loads
 * the layout and caches the shared preferences and both preferences. It must run before
 * updateSummaries, which throws if those fields are unset. onResume rebuilds both summaries each
 * time the screen returns.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;

import androidx.preference.Preference;

import app.format.PrefsReader;

import com.velbenor.R;

import java.util.Date;
import java.util.List;

public final class BackupSettingsFragment extends androidx.preference.PreferenceFragmentCompat {
    /**
     * These three fields are null until onCreatePreferences assigns them.
     */
    public Preference backupPref;
    public SharedPreferences prefs;
    public Preference restorePref;

    /**
     * Summaries are rebuilt on every resume, so the elapsed time shown stays current.
     */
    @Override
    public final void onResume() {
        super.onResume();
        updateSummaries();
    }

    @Override
    public final void onCreatePreferences(android.os.Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(2131951622, rootKey);
        Context context = requireContext();
        SharedPreferences preferences = context.getSharedPreferences(android.preference.PreferenceManager.getDefaultSharedPreferencesName(context), 0);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(preferences, "getDefaultSharedPreferences(...)");
        this.prefs = preferences;
        Preference backup = findPreference(this.getString(2131755244));
        kotlin.jvm.internal.Intrinsics.checkNotNull(backup);
        this.backupPref = backup;
        Preference restore = findPreference(this.getString(2131755245));
        kotlin.jvm.internal.Intrinsics.checkNotNull(restore);
        this.restorePref = restore;
        this.updateSummaries();
    }

    public final void updateSummaries() {
        List separators = PrefsReader.SEPARATORS;
        SharedPreferences prefs = this.prefs;
        // A null field means onCreatePreferences has not run yet, so the call throws instead of
        // reading.
        if (prefs == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("mPref");
            throw null;
        }
        long backupTime = prefs.getLong("lastBackupTime", 0);
        // 0 is the default for a missing key, so it means no backup was ever recorded, and both
        // summaries then show the prefix followed by two dashes.
        if (backupTime == 0) {
            String summary = this.getText(2131755199) + "--";
            Preference bp = this.backupPref;
            if (bp == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("mBackupPref");
                throw null;
            }
            bp.setSummary(summary);
            bp = this.restorePref;
            if (bp != null) {
                bp.setSummary(summary);
                return;
            }
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("mRestorePref");
            throw null;
        }

        // Time since the last backup, split into days, hours and minutes
        long mills = System.currentTimeMillis() - backupTime;
        Preference backupPreference = this.backupPref;
        if (backupPreference == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("mBackupPref");
            throw null;
        }
        Context context = this.requireContext();
        // Example: 90,061,000 ms since the backup is 1 day (86,400,000), leaving 3,661,000, which
        // is 1 hour, leaving 61,000, which is 1 minute; the last second is dropped.
        int days = (int) (mills / 86400000);
        // Taking remainders keeps hours in 0 to 23 and minutes in 0 to 59.
        int hours = (int) (mills % 86400000 / 3600000);
        int minutes = (int) (mills % 3600000 / 60000);
        StringBuilder builder = new StringBuilder();
        builder.append(context.getText(2131755199));
        if (days > 0) {
            appendQuantity(context, days, R.plurals.days, builder);
        }

        if (hours > 0) {
            appendQuantity(context, hours, R.plurals.hours, builder);
        }

        // Minutes are shown when nonzero, and also when days and hours are both zero, so a backup
        // 30 seconds ago still reads as 0 minutes instead of an empty summary.
        if (days == 0 && hours == 0 || minutes > 0) {
            appendQuantity(context, minutes, R.plurals.minutes, builder);
        }

        // A fixed text resource is appended after the elapsed-time parts.
        CharSequence text = context.getText(2131755039);
        backupPreference.setSummary(builder.append(text));
        Context dateContext = this.requireContext();
        Date date = new Date(backupTime);
        Preference restorePreference = this.restorePref;
        if (restorePreference == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("mRestorePref");
            throw null;
        }
        // The restore summary shows the absolute backup time in the device's locale date and time
        // formats, joined by one space.
        restorePreference.setSummary(this.getText(2131755199) + DateFormat.getDateFormat(dateContext).format(date) + " "
                + DateFormat.getTimeFormat(dateContext).format(date));
    }

    /**
     * Appends the quantity string pluralsId for n (for example "2 hours ") to builder.
     */
    private static void appendQuantity(Context context, int n, int pluralsId, StringBuilder builder) {
        // n is passed twice: once as the quantity that picks the plural form and once as the
        // format argument.
        builder.append(context.getResources().getQuantityString(pluralsId, n, n));
    }
}
