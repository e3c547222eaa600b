/*
 * Computes, off the main thread, one per-category amount map for each requested date range. The
 * filter settings (tags, exclude and all-tag modes, sign) are read once from the activity's
 * preferences and applied to every range. Each range gets its own subtotal query, and that cursor
 * is read and closed before the next one opens. The result array keeps the order of the date
 * arrays.
 */
package app.settings;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseIntArray;

import app.database.ItemSeriesDao;
import app.format.AmountFormatUtils;
import app.format.PrefsReader;
import androidx.loader.content.AsyncTaskLoader;
import app.widget2.WidgetViewUtils;

import java.util.ArrayList;

import com.velbenor.CompareActivity;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/**
 * Loads the category subtotals of each compared date range for the compare activity.
 */
public final class CompareLoader extends AsyncTaskLoader<SparseArray<Object>[]> {
    public final CompareActivity activity;
    public final Bundle args;

    public CompareLoader(CompareActivity activity, Bundle args) {
        // args supply the start and end dates of each date range.
        super(activity);
        this.activity = activity;
        this.args = args;
    }

    @Override
    public final SparseArray<Object>[] loadInBackground() {
        Bundle args = this.args;
        Intrinsics.checkNotNull(args);
        // Both arrays must be present, and endDates must be at least as long as startDates,
        // because both are indexed with the same i.
        int[] startDates = args.getIntArray("start_dates");
        Intrinsics.checkNotNull(startDates);
        int[] endDates = args.getIntArray("end_dates");
        Intrinsics.checkNotNull(endDates);
        List separators = PrefsReader.SEPARATORS;
        CompareActivity activity = this.activity;
        SharedPreferences pref = activity.getPref();
        SparseIntArray arrayTaggedItems = new SparseIntArray();
        PrefsReader.loadFilterTags(pref, arrayTaggedItems);
        boolean isExcludeTag = PrefsReader.isExcludeFilterTag(activity.getPref());
        boolean isAllTag = PrefsReader.isAllFilterTag(activity.getPref());
        int sign = activity.getPref().getInt("viewSign", 0);
        // one subtotal map per date range
        ArrayList<SparseArray> buttonList = new ArrayList<>();
        // If startDates is empty, the loop never runs and an empty array is returned.
        for (int i = 0, length = startDates.length; i < length; i++) {
            ItemSeriesDao dbHelper = ItemSeriesDao.sInstance;
            if (dbHelper == null) {
                Intrinsics.throwUninitializedPropertyAccessException("sInstance");
                throw null;
            }
            // The filters are the same for every range; only the start and end dates change from
            // one query to the next.
            Cursor cursor = dbHelper.queryItemsFiltered(ItemSeriesDao.subtotalColumns, -1, startDates[i], endDates[i], sign, arrayTaggedItems, isExcludeTag, isAllTag, null, 0, null);
            try {
                buttonList.add(AmountFormatUtils.readAmountsByCategory(cursor));
            } catch (Throwable th) {
                try {
                    throw th;
                } finally {
                    WidgetViewUtils.closeQuietly(cursor, th);
                }
            }
            // On the normal path the cursor is also closed before the next range is queried.
            WidgetViewUtils.closeQuietly(cursor, null);
        }
        return buttonList.toArray(new SparseArray[0]);
    }
}
