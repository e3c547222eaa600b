/*
 * Settings screen with two maintenance actions on series data. onCreatePreferences loads the
 * preference XML, wires "delete_series" and "fix_series" to onPreferenceClick, and appends the
 * current number of series ids to each title. "delete_series" wipes the series table, the
 * registry's SparseArray cache and every item with a positive series_id. "fix_series" removes
 * those items and regenerates them by expanding each series id through SeriesExpander. Both
 * actions throw if the ItemSeriesDao or CurrencyRegistry statics they read are not initialised.
 */
package app.settings;

import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.Toast;

import androidx.preference.Preference;

import app.database.CurrencyRegistry;
import app.database.ItemSeriesDao;
import kotlin.jvm.internal.Intrinsics;
import androidx.preference.Preference.OnPreferenceClickListener;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

public final class DataMaintenanceFragment extends PreferenceFragmentCompat implements OnPreferenceClickListener {
    @Override // O.n_2
    public final boolean onPreferenceClick(Preference preference) {
        Intrinsics.checkNotNullParameter(preference, "preference");
        String str = preference.getKey();
        if (Intrinsics.areEqual(str, "delete_series")) {
            ItemSeriesDao itemSeriesDao = ItemSeriesDao.sSeriesItemsInstance;
            if (itemSeriesDao == null) {
                Intrinsics.throwUninitializedPropertyAccessException("sInstance");
                throw null;
            }
            // A null where clause deletes every row of the series table.
            itemSeriesDao.database.delete("series", null, null);
            CurrencyRegistry currencyRegistry = CurrencyRegistry.sSeries;
            if (currencyRegistry == null) {
                Intrinsics.throwUninitializedPropertyAccessException("sSeries");
                throw null;
            }
            ((SparseArray) currencyRegistry.cache).clear();
            ItemSeriesDao itemSeriesDao2 = ItemSeriesDao.sInstance;
            if (itemSeriesDao2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("sInstance");
                throw null;
            }
            // Only items linked to a series are removed; items whose series_id is 0 or below stay.
            itemSeriesDao2.database.delete("items", "series_id > 0", null);
            // Duration 0 is Toast.LENGTH_SHORT. Both actions show this same message.
            Toast.makeText(getActivity(), 2131755042, 0).show();
            return true;
        }
        if (!Intrinsics.areEqual(str, "fix_series")) {
            // Returning false for any other key leaves the click to the preference's default
            // handling.
            return false;
        }
        ItemSeriesDao itemSeriesDao3 = ItemSeriesDao.sInstance;
        if (itemSeriesDao3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sInstance");
            throw null;
        }
        // The series-linked items are removed before the loop, so each expansion starts with no
        // items left from earlier expansions.
        itemSeriesDao3.database.delete("items", "series_id > 0", null);
        ItemSeriesDao itemSeriesDao4 = ItemSeriesDao.sSeriesItemsInstance;
        if (itemSeriesDao4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sInstance");
            throw null;
        }
        int[] seriesIds = itemSeriesDao4.getSeriesIds();
        // A null id array skips both the loop and the toast but still reports the click as
        // handled. An empty array shows the toast without expanding anything.
        if (seriesIds != null) {
            for (int i8 : seriesIds) {
                SeriesExpander.expandSeriesById(i8);
            }
            Toast.makeText(getActivity(), 2131755042, 0).show();
        }
        return true;
    }

    @Override // O.t_2
    public final void onCreatePreferences(android.os.Bundle savedInstanceState, String str) {
        PreferenceManager preferenceManager = getPreferenceManager();
        if (preferenceManager == null) {
            // getPreferenceManager returns null until the fragment's onCreate has run.
            throw new RuntimeException("This should be called after super.onCreate.");
        }
        addPreferencesFromResource(2131951617);
        ItemSeriesDao itemSeriesDao = ItemSeriesDao.sSeriesItemsInstance;
        if (itemSeriesDao == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sInstance");
            throw null;
        }
        int[] seriesIds = itemSeriesDao.getSeriesIds();
        // A null id array counts as zero series.
        int length = seriesIds != null ? seriesIds.length : 0;
        Preference preference = findPreference("delete_series");
        Intrinsics.checkNotNull(preference);
        // Registering this fragment as the click handler makes taps on the preference reach onPreferenceClick.
        preference.setOnPreferenceClickListener(this);
        // For a title T and 3 series the result is "T (3)". Both preferences show the same count.
        String text = preference.getTitle() + " (" + length + ")";
        if (!TextUtils.equals(text, preference.getTitle())) {
            preference.setTitle(text);
        }
        Preference preference2 = findPreference("fix_series");
        Intrinsics.checkNotNull(preference2);
        preference2.setOnPreferenceClickListener(this);
        String text2 = preference2.getTitle() + " (" + length + ")";
        if (!TextUtils.equals(text2, preference2.getTitle())) {
            preference2.setTitle(text2);
        }
    }
}
