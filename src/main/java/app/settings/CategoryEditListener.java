/*
 * Handles the action buttons of a category edit dialog. The neutral button hands off to a delete
 * confirmation dialog. The positive button renames the category in the in-memory category cache
 * and in the categories table, then reloads the activity's list and marks the data as changed for
 * backup. Any other button does nothing.
 */
package app.settings;

import android.app.backup.BackupManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseArray;
import android.widget.EditText;

import app.database.CategoryDao;
import app.database.CurrencyRegistry;
import app.widget2.WidgetViewUtils;

import com.velbenor.CategoryListActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Listener for the category edit dialog's positive (rename) and neutral (delete) buttons.
 */
public final class CategoryEditListener
        implements DialogInterface.OnClickListener {

    public final EditText nameInput;
    public final int categoryId;
    public final CategoryListActivity activity;

    public CategoryEditListener(EditText nameInput, int categoryId,
            CategoryListActivity activity) {
        // nameInput is read for the new name on BUTTON_POSITIVE.
        this.nameInput = nameInput;
        this.categoryId = categoryId;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        CategoryListActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "$activity");
        int categoryId = this.categoryId;
        if (which == DialogInterface.BUTTON_NEUTRAL) {
            CategoryListActivity.DeleteCategoryDialog deleteDialog =
                    new CategoryListActivity.DeleteCategoryDialog();
            Bundle args = new Bundle();
            // The delete dialog reads the category to remove from its arguments under
            // "selectedId".
            args.putInt("selectedId", categoryId);
            deleteDialog.setArguments(args);
            deleteDialog.show(activity.getSupportFragmentManager(), "deleteDialog");

        } else if (which == DialogInterface.BUTTON_POSITIVE) {
            // The name is trimmed first, so a name of only spaces counts as empty and the rename
            // is skipped, leaving both the cache and the database unchanged.
            String name = StringsKt.trim(nameInput.getText().toString()).toString();
            if (name.length() != 0) {
                CategoryDao dbHelper = WidgetViewUtils.getCategoryDao();
                // The registry's cache entry is replaced with a fresh Category before the database
                // write, so cache readers see the new name without querying the table.
                CurrencyRegistry registry = CurrencyRegistry.sCategory;
                if (registry == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("sCategory");
                    throw null;
                }
                ((SparseArray) registry.cache).put(categoryId,
                        new Category(categoryId, name));
                ContentValues values = new ContentValues();
                values.put("name", name);
                // The update matches a single row by _id; an id with no row changes nothing in the
                // table, but the cache entry has still been added.
                dbHelper.database.update("categories", values, "_id= ?",
                        new String[]{String.valueOf(categoryId)});
                // The list is reloaded after the write so it shows the stored name.
                activity.loadCategories();
                BackupManager.dataChanged(activity.getPackageName());
            }
        }
    }
}
