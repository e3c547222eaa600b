package app.settings;

import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.Toast;

import androidx.preference.Preference;

import app.database.CurrencyRegistry;
import app.database.ItemSeriesDao;
import kotlin.jvm.internal.Intrinsics;
import O.n_2;
import O.t_2;
import O.y_2;

public final class DataMaintenanceFragment extends t_2 implements n_2 {
    @Override // O.n_2
    public final boolean e(Preference preference) {
        Intrinsics.checkNotNullParameter(preference, "preference");
        String str = preference.m;
        if (Intrinsics.areEqual(str, "delete_series")) {
            ItemSeriesDao itemSeriesDao = ItemSeriesDao.sSeriesItemsInstance;
            if (itemSeriesDao == null) {
                Intrinsics.throwUninitializedPropertyAccessException("sInstance");
                throw null;
            }
            // All series rows go first, then the cached currencies, then every item with series_id
            // above 0. Items with series_id 0 or below are kept.
            itemSeriesDao.db.delete("series", null, null);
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
            itemSeriesDao2.db.delete("items", "series_id > 0", null);
            Toast.makeText(n(), 2131755042, 0).show();
            return true;
        }
        if (!Intrinsics.areEqual(str, "fix_series")) {
            return false;
        }
        // Every series-generated item is deleted before the series are expanded again, so each
        // series is expanded into an empty item set.
        ItemSeriesDao itemSeriesDao3 = ItemSeriesDao.sInstance;
        if (itemSeriesDao3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sInstance");
            throw null;
        }
        itemSeriesDao3.db.delete("items", "series_id > 0", null);
        ItemSeriesDao itemSeriesDao4 = ItemSeriesDao.sSeriesItemsInstance;
        if (itemSeriesDao4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sInstance");
            throw null;
        }
        int[] seriesIds = itemSeriesDao4.getSeriesIds();
        // With null ids nothing is expanded and no message is shown, yet the click still counts as
        // handled.
        if (seriesIds != null) {
            for (int i8 : seriesIds) {
                SeriesEngine.expandSeriesById(i8);
            }
            Toast.makeText(n(), 2131755042, 0).show();
        }
        return true;
    }

    @Override // O.t_2
    public final void g0(String str) {
        y_2 preferenceManager = this.V;
        if (preferenceManager == null) {
            throw new RuntimeException("This should be called after super.onCreate.");
        }
        i0(preferenceManager.e(Z(), 2131951617, this.V.g));
        ItemSeriesDao itemSeriesDao = ItemSeriesDao.sSeriesItemsInstance;
        if (itemSeriesDao == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sInstance");
            throw null;
        }
        int[] seriesIds = itemSeriesDao.getSeriesIds();
        // A null id array counts as 0 series.
        int length = seriesIds != null ? seriesIds.length : 0;
        Preference preference = f0("delete_series");
        Intrinsics.checkNotNull(preference);
        // Registering this fragment as the click handler makes taps on the preference reach e().
        preference.g = this;
        // The series count is appended to the inflated title, for example a title followed by "
        // (4)".
        String text = preference.i + " (" + length + ")";
        if (!TextUtils.equals(text, preference.i)) {
            preference.i = text;
            preference.g();
        }
        Preference preference2 = f0("fix_series");
        Intrinsics.checkNotNull(preference2);
        preference2.g = this;
        String text2 = preference2.i + " (" + length + ")";
        if (!TextUtils.equals(text2, preference2.i)) {
            preference2.i = text2;
            preference2.g();
        }
    }
}
