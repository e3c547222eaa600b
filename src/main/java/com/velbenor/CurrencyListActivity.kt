/*
 * Lists the currencies with a positive id, in id order, and lets the user add, edit and delete
 * them through dialogs. onStart queries the currencies table and swaps the cursor into a
 * SimpleCursorAdapter. setViewValue turns each row into the currency name plus a label for its
 * decimal style. Tapping a row opens EditCurrencyDialog with that row's position, and the dialog
 * reads the row back from the adapter's cursor. The add button opens AddCurrencyDialog, and the
 * save, delete and confirm buttons hand off to listener classes that receive this activity.
 */
package com.velbenor

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.RadioGroup
import android.widget.SimpleCursorAdapter
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.settings.AddCurrencyClickListener
import app.settings.BaseActivity
import app.settings.ConfirmDialogListener
import app.settings.CurrencyDialogListener
import app.settings.DecimalSeparator
import app.settings.DecimalToggleListener
import app.database.CurrencyDao
import app.database.CursorMapper
import app.format.ViewFormatter

class CurrencyListActivity : BaseActivity(), SimpleCursorAdapter.ViewBinder, AdapterView.OnItemClickListener {

    /**
     * Column indexes in the cursor. The value -1 marks that they have not been looked up yet, and
     * refreshCursor fills all three on the first query.
     */
    private var formatColumn = -1
    private var nameColumn = 0
    private var decimalColumn = 0
    private lateinit var adapter: SimpleCursorAdapter

    fun onAddButtonClicked(view: View) {
        AddCurrencyDialog().show(supportFragmentManager, "addDialog")
    }

    /**
     * Only the list position is passed on. The dialog reads the row from the adapter's current
     * cursor, so the position must match that cursor's order.
     */
    override fun onItemClick(adV: AdapterView<*>?, v: View, position: Int, id: Long) {
        val dialog = EditCurrencyDialog().apply {
            arguments = Bundle().apply { putInt("position", position) }
        }
        dialog.show(supportFragmentManager, "editDialog")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        android.R.id.home -> {
            val intent = Intent(this, VelbeNor::class.java)
            // CLEAR_TOP goes back to an existing VelbeNor in the task and closes the
            // activities above it, instead of stacking a new copy.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.currency_list)
        actionBar?.setDisplayHomeAsUpEnabled(true)

        val listView: ListView = findViewById(R.id.currency_list_view)

        // Only the name column is bound, but setViewValue takes over the binding and also reads
        // the format and decimal columns.
        adapter = SimpleCursorAdapter(this, R.layout.text1, null, arrayOf("name"), ViewFormatter.TEXT1_IDS, 0)
        adapter.viewBinder = this
        listView.adapter = adapter
        listView.onItemClickListener = this
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passing null makes the adapter close its current cursor.
        adapter.changeCursor(null)
    }

    override fun onStart() {
        // The cursor comes first: super.onStart rebuilds an edit dialog that reads it.
        refreshCursor()
        super.onStart()
    }

    /**
     * Queries all currencies with _id above 0, sorted by _id, and gives the new cursor to the
     * adapter, which closes the previous one.
     */
    fun refreshCursor() {
        val dbHelper = CurrencyDao.instance
        val cursor = dbHelper.database.query(
            "currencies", CurrencyDao.COLUMNS_FULL,
            "_id > 0", null, null, null, "_id"
        )
        adapter.changeCursor(cursor)
        // Every query uses the same column list, so the indexes found on the first cursor stay
        // valid.
        if (formatColumn < 0) {
            formatColumn = cursor.getColumnIndex("format")
            nameColumn = cursor.getColumnIndex("name")
            decimalColumn = cursor.getColumnIndex("show_decimal")
        }
    }

    /**
     * Builds each row's text itself and returns true, so the adapter does no default binding.
     * Example: show_decimal 1 with format 1 gives the name followed by the decimal_dot label.
     * show_decimal 0 with any other format gives the no_decimal_com label.
     */
    override fun setViewValue(view: View, cursor: Cursor, field: Int): Boolean {
        val format = cursor.getInt(formatColumn)
        val resId = if (cursor.getInt(decimalColumn) == 1) {
            if (format == 1) R.string.decimal_dot else R.string.decimal_com
        } else {
            if (format == 1) R.string.no_decimal_dot else R.string.no_decimal_com
        }
        (view as TextView).text = "${cursor.getString(nameColumn)} ${getString(resId)}"
        return true
    }

    class AddCurrencyDialog : DialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val activity = activity as CurrencyListActivity
            val inflater = activity.layoutInflater
            val dialogView = inflater.inflate(R.layout.currency_dialog, null)
            val nameView: EditText = dialogView.findViewById(R.id.currency_dialog_name)
            val decimalView: CheckBox = dialogView.findViewById(R.id.decimal)
            val separatorGroup: RadioGroup = dialogView.findViewById(R.id.separator_group)
            decimalView.setOnCheckedChangeListener(DecimalToggleListener(dialogView))
            // A new currency starts with decimals shown and the dot separator selected.
            decimalView.isChecked = true
            separatorGroup.check(R.id.radio_dot)
            // Save passes the three input views and the activity to AddCurrencyClickListener;
            // cancel only closes the dialog.
            return AlertDialog.Builder(activity)
                .setTitle(R.string.add_currency)
                .setView(dialogView)
                .setPositiveButton(
                    R.string.save,
                    AddCurrencyClickListener(nameView, decimalView, separatorGroup, activity),
                )
                .setNegativeButton(android.R.string.cancel, null)
                .create()
        }
    }

    class EditCurrencyDialog : DialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val activity = activity as CurrencyListActivity
            val inflater = activity.layoutInflater
            val dialogView = inflater.inflate(R.layout.currency_dialog, null)
            val nameView: EditText = dialogView.findViewById(R.id.currency_dialog_name)
            val decimalView: CheckBox = dialogView.findViewById(R.id.decimal)
            val separatorGroup: RadioGroup = dialogView.findViewById(R.id.separator_group)
            decimalView.setOnCheckedChangeListener(DecimalToggleListener(dialogView))

            // getItem moves the adapter's cursor to the row at the stored position and returns
            // that cursor. The id and current values are then read from it.
            val cursor = activity.adapter.getItem(requireArguments().getInt("position")) as Cursor
            val currencyId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"))
            nameView.setText(cursor.getString(cursor.getColumnIndexOrThrow("name")))
            // Any non-zero show_decimal value ticks the box.
            decimalView.isChecked = cursor.getLong(cursor.getColumnIndexOrThrow("show_decimal")) != 0L
            separatorGroup.check(
                if (CursorMapper.readCurrency(cursor).format == DecimalSeparator.DOT_DEC) R.id.radio_dot else R.id.radio_comma,
            )

            // One listener instance receives both the save and the delete clicks, together with
            // the id of the currency being edited.
            val onClick = CurrencyDialogListener(nameView, currencyId, decimalView, separatorGroup, activity)
            return AlertDialog.Builder(activity)
                .setTitle(R.string.edit_currency)
                .setView(dialogView)
                .setPositiveButton(R.string.save, onClick)
                .setNeutralButton(R.string.delete, onClick)
                .setNegativeButton(android.R.string.cancel, null)
                .create()
        }
    }

    /**
     * Asks for confirmation before a currency is deleted. The delete button passes this dialog,
     * the activity and the value 3 to ConfirmDialogListener.
     */
    class ConfirmDeleteDialog : DialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val activity = activity as CurrencyListActivity
            return AlertDialog.Builder(activity)
                .setTitle(R.string.confirm)
                .setMessage(R.string.confirm_del_curr)
                .setPositiveButton(
                    R.string.delete,
                    ConfirmDialogListener(this, activity, 3),
                )
                .setNegativeButton(android.R.string.cancel, null)
                .create()
        }
    }

    companion object {
        @JvmField
        val ROW_INDEX_NONE = 0
    }
}
