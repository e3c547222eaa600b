/*
 * Lists the stored tags, each row showing its name on a background tinted with its colour, and
 * lets the user add, edit or delete tags through dialogs. The cursor comes from TagDao in
 * refreshCursor, which runs on every start. setViewBinder routes row binding to setViewValue,
 * which relies on the column indices cached in refreshCursor. A row tap records its position, and
 * EditTagDialog reads that row back from the adapter to fill a ColorPickerDialog. AddTagDialog
 * refreshes the list after dismissal if its dialog ends with a tag id set.
 */
package com.velbenor

import android.app.AlertDialog
import android.app.Dialog
import android.app.backup.BackupManager
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.SimpleCursorAdapter
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.database.TagDao
import app.settings.BaseActivity
import app.settings.ColorPickerDialog
import app.settings.ConfirmDialogListener
import app.settings.DialogClickListener2

@Suppress("DEPRECATION")
class TagListActivity : BaseActivity(), SimpleCursorAdapter.ViewBinder,
    AdapterView.OnItemClickListener {
    /**
     * -1 marks the indices as not yet read; refreshCursor fills both from the first cursor.
     */
    private var nameColumnIndex = -1
    private var colorColumnIndex = 0
    private lateinit var mAdapter: SimpleCursorAdapter
    private var selectedPosition = 0
    /**
     * changeCursor also closes the previous cursor, so only the newest query stays open.
     */
    fun refreshCursor() {
        val cursor = TagDao.sTagDao.queryTags()
        mAdapter.changeCursor(cursor)

        // XXX: only need to do this once (every time we use the same cursor we're assuming that the column positions never change)
        if (nameColumnIndex < 0) {
            nameColumnIndex = cursor.getColumnIndex("name")
            colorColumnIndex = cursor.getColumnIndex("color")
        }
    }

    fun onAddButtonClicked(view: View?) {
        AddTagDialog().show(supportFragmentManager, "addDialog")
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
        // Saved before the dialog is shown, because EditTagDialog reads the row at this position
        // when it builds itself.
        selectedPosition = position
        EditTagDialog().show(supportFragmentManager, "editDialog")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var handled = true
        when (item.itemId) {
            android.R.id.home -> {
                val intent = Intent(this, VelbeNor::class.java).apply {
                    // CLEAR_TOP brings back an existing VelbeNor instance rather than stacking
                    // a new one on top of this list.
                    flags = (Intent.FLAG_ACTIVITY_NEW_TASK
                            or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }
                startActivity(intent)
            }

            else -> handled = super.onOptionsItemSelected(item)
        }
        return handled
    }

    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)
        setContentView(R.layout.activity_taglist)
        actionBar?.setDisplayHomeAsUpEnabled(true)
        val listView = findViewById<ListView>(R.id.tag_list)
        // Starts with no cursor; onStart supplies one. Only the name column is mapped, so
        // setViewValue is called once per row, with the text_name view.
        mAdapter = SimpleCursorAdapter(
            this, R.layout.list_item_tag, null, arrayOf("name"), intArrayOf(
                R.id.text_name
            ), 0
        )
        mAdapter.setViewBinder(this)
        listView.adapter = mAdapter
        listView.onItemClickListener = this
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passing null closes the current cursor.
        mAdapter.changeCursor(null)
    }

    override fun onStart() {
        super.onStart()
        refreshCursor()
    }

    /**
     * Binds the name and colour from the cached indices rather than from columnIndex. The
     * TextView's background must be a GradientDrawable for the cast to work, and returning true
     * skips the adapter's default text binding.
     */
    override fun setViewValue(view: View, cursor: Cursor, columnIndex: Int): Boolean {
        val nameView = view as TextView
        nameView.text = cursor.getString(nameColumnIndex)
        (nameView.background as GradientDrawable).setColor(cursor.getInt(colorColumnIndex))
        return true
    }

    class AddTagDialog : DialogFragment() {
        override fun onCreateDialog(savedInstance: Bundle?): Dialog {
            val dialog = ColorPickerDialog(requireContext(), null)
            // -1 marks a new tag; onDismiss refreshes the list only if this value has changed.
            dialog.tagId = -1
            dialog.nameInput.text.clear()
            dialog.color2 = Color.BLACK
            dialog.updatePreview()
            return dialog
        }

        override fun onDismiss(dialog: DialogInterface) {
            super.onDismiss(dialog)
            val activity = activity as TagListActivity
            // Tells BackupManager that data changed on every dismissal, even a cancel, but
            // re-queries the list only when tagId is no longer -1.
            BackupManager.dataChanged(activity.packageName)
            if ((dialog as ColorPickerDialog).tagId != -1) activity.refreshCursor()
        }
    }

    class EditTagDialog : DialogFragment() {
        override fun onCreateDialog(savedInstance: Bundle?): Dialog {
            val activity = activity as TagListActivity
            val dialog = ColorPickerDialog(activity, null)
            // getItem moves the adapter's cursor to the selected row and returns it; the _id, name
            // and colour columns are then read from that row.
            val cursor = activity.mAdapter.getItem(activity.selectedPosition) as Cursor
            dialog.tagId = cursor.getInt(cursor.getColumnIndex("_id"))
            val name: String = cursor.getString(cursor.getColumnIndex("name"))
            dialog.nameInput.setText(name)
            dialog.color2 = cursor.getInt(cursor.getColumnIndex("color"))
            dialog.updatePreview()
            // Update and delete share this listener with code 8, which receives the pressed
            // button; cancel has no listener and only closes the dialog.
            val listener = DialogClickListener2(8, activity)
            dialog.setTitle(R.string.edit_tag)
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.tag_update), listener)
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.tag_delete), listener)
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), null as DialogInterface.OnClickListener?)
            return dialog
        }
    }

    class DeleteTagDialog : DialogFragment() {
        override fun onCreateDialog(savedInstance: Bundle?): Dialog {
            val activity = activity as TagListActivity
            // Only the delete button acts, through ConfirmDialogListener with code 4; cancel just
            // closes the dialog.
            return AlertDialog.Builder(activity)
                .setTitle(R.string.confirmation_required)
                .setMessage(R.string.message_confirm_dialog2)
                .setPositiveButton(R.string.tag_delete, ConfirmDialogListener(this, activity, 4))
                .setNegativeButton(android.R.string.cancel, null).create()
        }
    }
}
