/*
 * Handles dialog button clicks, with the behaviour picked by the action code given at
 * construction. Code 0 deletes the activity's current item and finishes the activity. Code 1
 * either finishes on the negative button or stores "eula" acceptance and seeds default categories
 * on the positive one. Any other code deletes the activity's previous series. Only that default
 * path reaches the saveItem call at the end, since cases 0 and 1 return first.
 */
package app.settings;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.velbenor.VelbeNor;
import com.velbenor.R;

import app.database.DbEntityLoader;
import app.database.CategoryDao;
import app.database.ItemSeriesDao;
import app.widget2.WidgetViewUtils;

import kotlin.jvm.internal.Intrinsics;

public final class DialogClickListener implements android.content.DialogInterface.OnClickListener {
    public final VelbeNor activity;
    public final int action;

    public DialogClickListener(VelbeNor expense, int i) {
        this.action = i;
        this.activity = expense;
    }

    @Override
    public void onClick(final DialogInterface dlg, final int whichButton) {
        VelbeNor activity;

        switch (this.action) {
        case 0:
            activity = this.activity;
            // The DAO singleton must be initialised before the dialog is shown; otherwise this
            // throws.
            DbEntityLoader dao = ItemSeriesDao.sInstance;
            if (dao == null) {
                Intrinsics.throwUninitializedPropertyAccessException("sInstance");
                throw null;
            }
            Intrinsics.checkNotNull(activity);
            String[] args = new String[1];
            Item existingItem = activity.existingItem;
            Intrinsics.checkNotNull(existingItem);
            // Deletes by the existing item's row id, passed as a bound argument.
            args[0] = String.valueOf(existingItem.id);
            dao.database.delete("items", "_id= ?", args);
            activity.finish();
            return;
        case 1:
            VelbeNor activity2 = this.activity;
            Intrinsics.checkNotNullParameter(activity2, "$activity");
            // Any button other than negative or positive, such as neutral, does nothing.
            if (whichButton == DialogInterface.BUTTON_NEGATIVE) {
                activity2.finish();
            }
            else if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                SharedPreferences preferences = activity2.prefs;
                if (preferences == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mPref");
                    throw null;
                }
                preferences.edit().putString("eula", "accepted_v0").apply();

                // Create pre-defined categories only if there isn't any
                Cursor categoryCursor = activity2.categoryCursor;
                if (categoryCursor == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mCategoryCursor");
                    throw null;
                }
                // Categories are seeded from the resource array only when the table is empty, so
                // accepting again cannot duplicate them. The cursors are then reloaded so the new
                // rows show.
                if (categoryCursor.getCount() == 0) {
                    final CategoryDao categoryDao = WidgetViewUtils.getCategoryDao();
                    final String[] initialCategories =
                            activity2.getResources().getStringArray(R.array.initial_categories);
                    Intrinsics.checkNotNullExpressionValue(initialCategories, "getStringArray(...)");
                    for(String category : initialCategories) {
                        Intrinsics.checkNotNull(category);
                        categoryDao.insertCategory(category);
                    }
                    activity2.loadCursors();
                }
            }
            return;
        default:
            activity = this.activity;
            Intrinsics.checkNotNull(activity);
            // The previous series is removed, then the switch breaks to saveItem(true, false)
            // below.
            VelbeNor.deleteSeries(activity.previousSeries);
            break;
        }
        activity.saveItem(true, false);
    }
}
