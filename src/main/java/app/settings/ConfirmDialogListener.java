/*
 * One dialog button handler shared by several confirm dialogs, with kind choosing the action: 0
 * saves a tax rate typed into a calculator preference fragment, 1 adds a category, 2 deletes a
 * category together with its items, 3 deletes a currency together with its items, and any other
 * kind deletes a tag. owner and target hold the fragment or activity and the view or activity that
 * each action needs. Their runtime types must match the kind, or the casts throw. Each database
 * change is followed by BackupManager.dataChanged so that a backup is scheduled.
 */
package app.settings;

import android.app.backup.BackupManager;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.widget.EditText;

import app.database.CategoryDao;
import app.database.CurrencyDao;
import app.database.CurrencyRegistry;
import app.database.DbEntityLoader;
import app.database.ItemSeriesDao;
import app.database.TagDao;
import app.format.PrefsReader;
import app.widget2.WidgetViewUtils;

import com.velbenor.CategoryListActivity;
import com.velbenor.CurrencyListActivity;
import com.velbenor.TagListActivity;

import java.util.List;

public final class ConfirmDialogListener implements DialogInterface.OnClickListener {
    public final Object owner;
    public final KeyEvent.Callback target;
    /**
     * onClick branches on this value; the first constructor fixes it at 1, and the second takes it
     * from the caller.
     */
    public final int kind;

    /**
     * Builds only the add-category listener, kind 1, from the name field and the category list
     * activity.
     */
    public ConfirmDialogListener(EditText editText, CategoryListActivity activity) {
        this.kind = 1;
        this.target = editText;
        this.owner = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int actionCode) {
        int selectedId;
        int defaultPosition;
        EditText editText;
        switch (this.kind) {
            case 0: {
                CalcPrefFragment createCategory = (CalcPrefFragment) owner;
                editText = (EditText) target;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(createCategory, "$calPrefFragment");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(editText, "$editText");
                List separators = PrefsReader.SEPARATORS;
                SharedPreferences prefs = createCategory.prefs;
                if (prefs == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("mPref");
                    throw null;
                }
                // An entry that does not parse leaves value at 0, so bad input stores a rate of
                // 0.0 instead of throwing.
                double value = 0.0;
                try {
                    value = Double.parseDouble(editText.getText().toString()) / 100;
                }
                catch (NumberFormatException ignore1){
                }
                // Stored as a percentage truncated to three decimals
                double fixed = ((double) ((int) (value * 100 * 1000))) / 1000;
                // Example: typing 7.12345 gives 0.0712345, then 7123.45, which the int cast
                // truncates to 7123, so the string 7.123 is stored; the fragment then refreshes
                // its tax rate summary.
                prefs.edit().putString("taxRatePref", String.valueOf(fixed)).apply();
                createCategory.updateTaxRateSummary();
                return;
            }
            // Kind 1: an empty name after trimming inserts nothing and skips the reload and backup
            // request.
            case 1: {
                CategoryListActivity activity = (CategoryListActivity) this.owner;
                editText = (EditText) this.target;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "$activity");
                // The name is trimmed first, so a name of only whitespace counts as empty.
                String categoryName = kotlin.text.StringsKt.trim(editText.getText().toString()).toString();
                if (categoryName.length() == 0) {
                }
                else {
                    Category category = CategoryDao.NO_CATEGORY;
                    WidgetViewUtils.getCategoryDao().insertCategory(categoryName);
                    defaultPosition = CategoryListActivity.defaultPosition;
                    // The list is reloaded only after the insert, so the new row is included.
                    activity.loadCategories();
                    BackupManager.dataChanged(activity.getPackageName());
                }
                return;
            }
            case 2: {
                CategoryListActivity.DeleteCategoryDialog deleteCategoryDialog = (CategoryListActivity.DeleteCategoryDialog) this.owner;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(deleteCategoryDialog, "this$0");
                CategoryListActivity categoryActivity = (CategoryListActivity) this.target;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(categoryActivity, "$activity");
                // The id to delete comes from the dialog's arguments under the key selectedId.
                selectedId = deleteCategoryDialog.requireArguments().getInt("selectedId");
                Category category = CategoryDao.NO_CATEGORY;
                DbEntityLoader categoryDao = WidgetViewUtils.getCategoryDao();
                CurrencyRegistry registry = CurrencyRegistry.sCategory;
                if (registry == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("sCategory");
                    throw null;
                }
                ((SparseArray) registry.cache).remove(selectedId);
                String[] v1 = new String[]{String.valueOf(selectedId)};
                categoryDao.database.delete("categories", "_id= ?", v1);
                categoryDao = ItemSeriesDao.sInstance;
                if (categoryDao == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("sInstance");
                    throw null;
                }
                String[] whereSelectionArgs2 = new String[1];
                whereSelectionArgs2[0] = String.valueOf(selectedId);
                // Items that reference the category are deleted too, so no item row keeps the
                // removed category_id.
                categoryDao.database.delete("items", "category_id= ?", whereSelectionArgs2);
                defaultPosition = CategoryListActivity.defaultPosition;
                categoryActivity.loadCategories();
                BackupManager.dataChanged(categoryActivity.getPackageName());
                return;
            }
            case 3: {
                CurrencyListActivity.ConfirmDeleteDialog confirmDeleteDialog = (CurrencyListActivity.ConfirmDeleteDialog) this.owner;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(confirmDeleteDialog, "this$0");
                CurrencyListActivity currencyActivity = (CurrencyListActivity) this.target;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(currencyActivity, "$activity");
                selectedId = confirmDeleteDialog.requireArguments().getInt("selectedId");
                String[] columns = CurrencyDao.COLUMNS_FULL;
                DbEntityLoader currencyDao = CurrencyDao.instance;
                CurrencyRegistry registry = CurrencyRegistry.sCurrency;
                if (registry == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("sCurrency");
                    throw null;
                }
                ((SparseArray) registry.cache).delete(selectedId);
                String[] whereSelectionArgs = new String[]{String.valueOf(selectedId)};
                currencyDao.database.delete("currencies", "_id= ?", whereSelectionArgs);
                DbEntityLoader itemDao = ItemSeriesDao.sInstance;
                if (itemDao == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("sInstance");
                    throw null;
                }
                String[] whereSelectionArgs2 = new String[]{String.valueOf(selectedId)};
                itemDao.database.delete("items", "currency_id= ?", whereSelectionArgs2);
                // Here the backup request comes before the cursor refresh, and both steps always
                // run.
                BackupManager.dataChanged(currencyActivity.getPackageName());
                currencyActivity.refreshCursor();
                return;
            }
            default: {
                // Every kind other than 0 to 3 ends up here; unlike the category and currency
                // deletions, no item rows are removed.
                TagListActivity.DeleteTagDialog deleteTagDialog = (TagListActivity.DeleteTagDialog) this.owner;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(deleteTagDialog, "this$0");
                TagListActivity tagActivity = (TagListActivity) this.target;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(tagActivity, "$activity");
                String[] columns = TagDao.tagColumns;
                DbEntityLoader tagDao = TagDao.sTagDao;
                selectedId = deleteTagDialog.requireArguments().getInt("selectedId");
                CurrencyRegistry registry = CurrencyRegistry.sTag;
                if (registry == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("sTag");
                    throw null;
                }
                ((SparseArray) registry.cache).delete(selectedId);
                String[] whereSelectionArgs = new String[]{String.valueOf(selectedId)};
                tagDao.database.delete("tags", "_id= ?", whereSelectionArgs);
                BackupManager.dataChanged(tagActivity.getPackageName());
                tagActivity.refreshCursor();
                return;
            }
        }
    }

    /**
     * The general constructor for the fragment-owned kinds; target may be a view or an activity,
     * since both implement KeyEvent.Callback.
     */
    public ConfirmDialogListener(androidx.fragment.app.Fragment dialogFragment, KeyEvent.Callback callback, int kind) {
        this.kind = kind;
        this.owner = dialogFragment;
        this.target = callback;
    }
}
