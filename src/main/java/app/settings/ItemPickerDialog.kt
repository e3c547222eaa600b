/*
 * Builds a dialog that shows one button per line item, labelled with the item's name and detail
 * label, and gives each button a DialogClickHandler tied to the finished dialog and this fragment.
 * The buttons are collected while they are added to the inflated layout. The dialog they report to
 * exists only after the builder's create call, so the listeners are attached in a second pass.
 */
package app.settings

import android.app.AlertDialog
import android.app.Dialog
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.model.LineItem
import com.velbenor.R

class ItemPickerDialog(items: ArrayList<LineItem>) : DialogFragment() {
    val items: List<LineItem> = items

    override fun onCreateDialog(savedInstanceState: android.os.Bundle?): Dialog {
        val li = requireActivity().layoutInflater
        val scrollView = li.inflate(R.layout.dialog_item_picker, null) as LinearLayout
        val buttons = buildList {
            for (item in items) {
                val button = View.inflate(activity, R.layout.dialog_item_picker_item, null) as Button
                scrollView.addView(button)
                // The item rides on the button as its tag, so whatever receives the clicked view
                // can read the item back from it.
                button.tag = item
                val name = item.name
                // The detail is asserted non-null, so any item whose detail() returns null throws
                // and no dialog is created.
                val detail: LineItem.Detail = item.detail()!!
                val text = resources.getString(R.string.item_picker_detail_fmt,
                        name, detail.label)
                (button.findViewById<View>(R.id.text2) as TextView).text = text
                add(button)
            }
        }
        val dialog = AlertDialog.Builder(requireContext())
                .setTitle(R.string.item_picker_title)
                .setMessage(R.string.item_picker_message)
                .setView(scrollView)
                .setNegativeButton(android.R.string.cancel, null)
                .create()
        // This runs after create() because every handler needs the built dialog, which does not
        // exist while the buttons are made.
        for (button in buttons) {
            button.setOnClickListener(DialogClickHandler(dialog, this))
        }
        return dialog
    }
}
