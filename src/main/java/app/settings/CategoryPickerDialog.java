/*
 * Shows every category as a single-choice list with a negative button and leaves the handling of a
 * pick to subclasses through onClick. The category cursor is opened in onCreateDialog, backs the
 * list while the dialog is shown, and is closed in onDismiss, so the two calls must happen in that
 * order.
 */
package app.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;

import app.database.CategoryDao;
import app.widget2.WidgetViewUtils;

import kotlin.jvm.internal.Intrinsics;

/** dialog that displays a list of categories in single-choice mode. */
public abstract class CategoryPickerDialog
        extends androidx.fragment.app.DialogFragment implements DialogInterface.OnClickListener {

    /**
     * The cursor is kept in a field so that onDismiss can close the same cursor that
     * onCreateDialog opened.
     */
    public Cursor cursor;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        CategoryDao dbHelper = WidgetViewUtils.getCategoryDao();
        // create cursor
        this.cursor = dbHelper.queryAll();

        // create AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(2131755077)
                .setNegativeButton(2131755041, this);
        Cursor cursor = this.cursor;
        if (cursor == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mCursor");
            throw null;
        }
        // Passing -1 starts the list with nothing checked, and the item labels come from the
        // cursor's "name" column. The same listener receives both item picks and the negative
        // button.
        AlertDialog dialog = builder
                .setSingleChoiceItems(cursor, -1, "name", this)
                .create();
        Intrinsics.checkNotNull(dialog);
        return dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        super.onDismiss(dialog);

        Cursor cursor = this.cursor;
        if (cursor == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mCursor");
            throw null;
        }
        // Closing here releases the query once the dialog is gone.
        cursor.close();
    }
}
