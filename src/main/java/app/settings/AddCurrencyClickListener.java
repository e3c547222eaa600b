/*
 * Handles the positive button of an add-currency dialog. It reads the typed name, the show-decimal
 * checkbox and the checked separator radio button, and stores a new currency through CurrencyDao.
 * It then flags backup data as changed and reloads the activity's list.
 */
package app.settings;

import android.app.backup.BackupManager;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import app.database.CurrencyDao;

import com.velbenor.CurrencyListActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class AddCurrencyClickListener implements DialogInterface.OnClickListener {
    public final CurrencyListActivity activity;
    public final EditText nameInput;
    public final RadioGroup formatGroup;
    public final CheckBox showDecimalCheck;

    public AddCurrencyClickListener(EditText editText, CheckBox checkBox, RadioGroup radioGroup, CurrencyListActivity currencyListActivity) {
        this.nameInput = editText;
        this.showDecimalCheck = checkBox;
        this.formatGroup = radioGroup;
        this.activity = currencyListActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        CurrencyListActivity currencyListActivity = this.activity;
        Intrinsics.checkNotNullParameter(currencyListActivity, "$activity");
        // Whitespace is trimmed first, so a name made only of spaces becomes empty and the insert
        // is skipped without any message.
        String name = StringsKt.trim(this.nameInput.getText().toString()).toString();
        if (name.length() != 0) {
            CurrencyDao currencyDao = CurrencyDao.instance;
            boolean isChecked = this.showDecimalCheck.isChecked();
            RadioGroup radioGroup = this.formatGroup;
            Intrinsics.checkNotNull(radioGroup);
            // Only the radio button with this exact ID yields DOT_DEC; any other checked button,
            // or no selection (ID -1), yields COMMA_DEC. DecimalToggleListener relabels the button
            // with the same ID.
            currencyDao.insertCurrency(name, isChecked, radioGroup.getCheckedRadioButtonId() == 2131296646 ? DecimalSeparator.DOT_DEC : DecimalSeparator.COMMA_DEC);
            BackupManager.dataChanged(currencyListActivity.getPackageName());
            // The refresh comes after the insert, so the reloaded cursor already holds the new
            // row.
            currencyListActivity.refreshCursor();
        }
    }
}
