/*
 * Runs a currency through add, edit, rotation and delete on the currency list screen, using the
 * helpers in CategoryListActivityTest. Each step checks the list row's sample text together with
 * how AmountFormatUtils writes the amount 123456 for that currency. The dialog's separator and
 * decimals settings must therefore reach both the list and the stored currency.
 */
package com.velbenor;

import static com.velbenor.CategoryListActivityTest.add;
import static com.velbenor.CategoryListActivityTest.delete;
import static com.velbenor.CategoryListActivityTest.editDialogAfterRotation;
import static com.velbenor.CategoryListActivityTest.items;
import static com.velbenor.CategoryListActivityTest.mainScreen;
import static com.velbenor.CategoryListActivityTest.openFromMenu;
import static com.velbenor.CategoryListActivityTest.picks;
import static com.velbenor.CategoryListActivityTest.press;
import static com.velbenor.CategoryListActivityTest.rowText;
import static com.velbenor.CategoryListActivityTest.shownDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.database.CurrencyRegistry;
import app.format.AmountFormatUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CurrencyListActivityTest {

    /**
     * Formats the fixed amount 123456 with the currency looked up by id in the registry.
     */
    private static String written(int id) {
        return AmountFormatUtils.appendCurrencyAmount(CurrencyRegistry.sCurrency.get(id), 123456, false,
                new StringBuilder()).toString();
    }

    @Test
    public void addEditDeleteWithItems() {
        ActivityController<VelbeNor> main = mainScreen();
        CurrencyListActivity activity = openFromMenu(main, R.id.action_currencies, CurrencyListActivity.class);
        ListView list = activity.findViewById(R.id.currency_list_view);
        int before = list.getCount();

        AlertDialog add = add(activity, R.id.currency_dialog_name, "EUR");
        ((RadioGroup) add.findViewById(R.id.separator_group)).check(R.id.radio_comma);
        press(add, AlertDialog.BUTTON_POSITIVE);
        // The new currency is expected as the last row.
        int position = list.getCount() - 1;
        assertEquals(before + 1, list.getCount());
        // With decimals on and the comma option, 123456 is written as 1.234,56, and the row shows
        // a sample in that style.
        assertEquals("EUR (1.234,56)", rowText(list, position));
        int id = (int) list.getAdapter().getItemId(position);
        assertEquals("1.234,56", written(id));
        // An item in this currency, so deletion below must leave no items with its id.
        app.database.ItemSeriesDao.sInstance.insertItem(1036399, 100, 0, null, id, null, null, 1L, 0);
        main.restart().start().resume();
        assertTrue(picks(main.get().mCurrencySpinner, "EUR"));

        // the edit dialog opens on the stored values; its labels follow the decimals box
        shadowOf(list).performItemClick(position);
        AlertDialog edit = shownDialog();
        RadioGroup group = edit.findViewById(R.id.separator_group);
        assertEquals(R.id.radio_comma, group.getCheckedRadioButtonId());
        ((CheckBox) edit.findViewById(R.id.decimal)).setChecked(false);
        // Unchecking decimals changes the dot option's label to a sample without decimals.
        assertEquals("1,234", ((RadioButton) edit.findViewById(R.id.radio_dot)).getText().toString());
        group.check(R.id.radio_dot);
        press(edit, AlertDialog.BUTTON_POSITIVE);
        assertEquals("EUR (1,234)", rowText(list, position));
        // Saved without decimals and with dot, 123456 is written whole as 123,456.
        assertEquals("123,456", written(id));

        // The edit dialog rebuilt after rotation still holds the stored name.
        assertEquals("EUR", ((EditText) editDialogAfterRotation(CurrencyListActivity.class, R.id.currency_list_view, position)
                .findViewById(R.id.currency_dialog_name)).getText().toString());

        delete(list, position);
        assertEquals(before, list.getCount());
        assertEquals(0, items("currency_id", id));
        assertNull(CurrencyRegistry.sCurrency.cache.get(id));
    }
}
