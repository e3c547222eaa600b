/*
 * Handles the buttons of the edit dialog for the currency with currencyId. The neutral button
 * opens a ConfirmDeleteDialog that carries the id as "selectedId". The positive button trims the
 * entered name and, if it is not empty, puts a new Currency into CurrencyRegistry, updates the
 * currencies row, notifies BackupManager and has the activity refresh its cursor. The negative
 * button and any other button do nothing.
 */
package app.settings;

import android.app.backup.BackupManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseArray;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.velbenor.CurrencyListActivity;
import com.velbenor.R;

import app.database.CurrencyDao;
import app.database.CurrencyRegistry;
import app.database.DbEntityLoader;

/**
 * Listener for the save/delete/cancel buttons of the currency edit dialog.
 */
public final class CurrencyDialogListener implements DialogInterface.OnClickListener
{
    public final CurrencyListActivity activity;
    public final EditText nameInput;
    public final CheckBox showDecimalBox;
    public final RadioGroup formatGroup;
    /**
     * Row id used both as the registry key and in the _id filter of the update.
     */
    public final int currencyId;

    public CurrencyDialogListener(EditText nameInput, int currencyId,
                                  CheckBox showDecimal, RadioGroup formatGroup,
                                  CurrencyListActivity activity)
    {
        this.nameInput = nameInput;
        this.currencyId = currencyId;
        this.showDecimalBox = showDecimal;
        this.formatGroup = formatGroup;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        final CurrencyListActivity activity = this.activity;
        final int id = currencyId;
        switch (which)
        {
        case DialogInterface.BUTTON_NEUTRAL:
        {
            // ask for confirmation before deleting
            CurrencyListActivity.ConfirmDeleteDialog deleteDialog =
                new CurrencyListActivity.ConfirmDeleteDialog();
            Bundle args = new Bundle();
            args.putInt("selectedId", id);
            deleteDialog.setArguments(args);
            deleteDialog.show(activity.getSupportFragmentManager(), "deleteDialog");
            break;
        }
        case DialogInterface.BUTTON_POSITIVE:
        {
            // Kotlin's trim strips leading and trailing whitespace, so a name made only of spaces
            // counts as empty.
            String name = kotlin.text.StringsKt.trim(nameInput.getText().toString()).toString();
            // ignore request if the name is empty
            if (name.length() == 0) return;
            DbEntityLoader db = CurrencyDao.instance;
            boolean showDecimal = showDecimalBox.isChecked();
            // Only radio_dot selects DOT_DEC. Any other checked button, or none checked (-1), gives
            // COMMA_DEC.
            DecimalSeparator format =
                (formatGroup.getCheckedRadioButtonId() == R.id.radio_dot ?
                 DecimalSeparator.DOT_DEC : DecimalSeparator.COMMA_DEC);
            // Stored as 1 or 0 in show_decimal; the Currency object gets the same value back as a
            // boolean.
            final int showDecimalFlag = showDecimal ? 1 : 0;
            // update table
            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("show_decimal", showDecimalFlag);
            values.put("format", format.code);
            // update registry
            ((SparseArray) CurrencyRegistry.sCurrency.cache).put(id,
                new Currency(id, name, showDecimalFlag != 0, format));
            // update database
            String[] params = {String.valueOf(id)};
            // The registry is updated before the database, so the cached Currency already holds
            // the new values even when the row update matches no row.
            db.database.update("currencies", values, "_id= ?", params);
            // Tells the backup service that app data changed, so a later backup can include the
            // edit.
            BackupManager.dataChanged(activity.getPackageName());
            // reload data
            activity.refreshCursor();
            break;
        }
        default:
            // fall through
        case DialogInterface.BUTTON_NEGATIVE:
            // do nothing (cancel)
            break;
        }
    }
}
