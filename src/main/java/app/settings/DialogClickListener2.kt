/*
 * Handles clicks from several different dialogs in one listener: kind picks the branch, and target
 * is cast to the type that branch needs. Kind 0 moves every item that matches the dialog's filter
 * arguments to the category checked in its list. Kinds 2 and 5 delete one memo hint or all of
 * them, then notify the backup service and reload ExpenseQueryHelper. Kind 4 passes the chosen
 * index back as a fragment result, and kinds 6 and 7 set a sync state and send a command over the
 * Bluetooth connection. Any other kind handles the buttons of a tag ColorPickerDialog.
 */
package app.settings

import android.app.backup.BackupManager
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.SparseIntArray
import android.view.View
import android.widget.TextView
import android.widget.Toast
import app.data.ExpenseQueryHelper
import app.database.ItemSeriesDao
import app.database.CurrencyRegistry
import app.database.TagDao
import app.format.TagBinder
import com.velbenor.BulkUpdateActivity
import com.velbenor.CategoryListActivity
import com.velbenor.VelbeNor
import com.velbenor.PieChartActivity
import com.velbenor.R
import com.velbenor.SyncActivity
import com.velbenor.TagListActivity
import java.io.IOException

/**
 * A target whose type does not match the branch for kind throws ClassCastException when clicked.
 */
class DialogClickListener2(val kind: Int, val target: Any) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            0 -> {
                val dlg = target as BulkUpdateActivity.UpdateCategoryDialog
                // Any other button leaves the items unchanged.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    val columnIndex = dlg.mCategoryCursor.getColumnIndex("_id")

                    val args = dlg.requireArguments()
                    val job = ItemSeriesDao.sInstance
                    // 0 means no category filter, since the clause is only added for values above
                    // 0.
                    val categoryId = args.getInt("category_id", 0)
                    // The date range is used only when both bounds are above 0, so the -1 defaults
                    // turn it off.
                    val startDate = args.getInt("start_date", -1)
                    val endDate = args.getInt("end_date", -1)
                    val tagIds = SparseIntArray()
                    TagBinder.parseTagIds(tagIds, args.getString("tag", ""))
                    val memo = args.getString("memo")
                    // The list moves the cursor as it binds rows, so it is put on the checked row;
                    // with no row checked nothing is changed.
                    val checked = (dialog as android.app.AlertDialog).listView.checkedItemPosition
                    if (checked < 0) return
                    dlg.mCategoryCursor.moveToPosition(checked)

                    var newCategoryId = dlg.mCategoryCursor.getInt(columnIndex)

                    // Every clause adds at least one argument, so a non-empty selectionArgs shows
                    // that an earlier clause exists and an " AND " is needed. For category 3 and
                    // tag 7 the result is "category_id= ? AND (tag_ids LIKE ? )" with arguments
                    // "3" and "%{7}%". With no filter the clause is empty, and
                    // SQLiteDatabase.update then applies to every row of items.
                    val where = StringBuilder(512)
                    val selectionArgs = ArrayList<String>(16)
                    if (categoryId > 0) {
                        where.append("category_id= ?");
                        selectionArgs.add(categoryId.toString())
                    }
                    if (startDate > 0 && endDate > 0) {
                        if (!selectionArgs.isEmpty()) {
                            where.append(" AND ")
                        }
                        where.append("(")
                        where.append("item_date").append(" >= ?) ");
                        where.append(" AND ");
                        where.append("(")
                        where.append("item_date").append(" <= ?) ")

                        selectionArgs.add(startDate.toString())
                        selectionArgs.add(endDate.toString())
                    }

                    // all tag conditions are OR-ed inside a single parenthesized group
                    var separator = '('
                    val tagIdLength = tagIds.size()
                    for (i in 0 until tagIdLength) {
                        val tagId = tagIds.keyAt(i)
                        // Tags stored with value 0 in the parsed map add no condition.
                        if (tagIds.valueAt(i) == 0) {
                            continue
                        }
                        val tag = CurrencyRegistry.sTag.get(tagId)
                        // A tag whose registry entry has id -1 adds no condition.
                        if (tag.id == -1) {
                            continue
                        }
                        // '(' means the group is not opened yet; after it is opened the separator
                        // becomes char 0, and later tags are joined with " OR ".
                        if (separator == '(') {
                            if (!selectionArgs.isEmpty()) {
                                where.append(" AND ")
                            }
                            where.append(separator)
                            separator = 0.toChar()
                        } else {
                            where.append(" OR ")
                        }
                        where.append("tag_ids").append(" LIKE ? ")
                        // The braces keep tag 7 from matching a stored "{17}".
                        selectionArgs.add("%{" + tagId + "}%")
                    }
                    // If every tag was skipped, no group was opened and no parenthesis is added.
                    if (separator == 0.toChar()) {
                        where.append(')')
                    }
                    if (!memo.isNullOrEmpty()) {
                        if (!selectionArgs.isEmpty()) where.append(" AND ")
                        where.append("memo").append(" LIKE ")
                        where.append("? ");
                        // Matches the memo as a substring, and any % or _ in it acts as a LIKE
                        // wildcard.
                        selectionArgs.add("%$memo%")
                    }

                    val cv = ContentValues()
                    cv.put("category_id", newCategoryId)
                    // The number of rows changed is shown in the toast.
                    val updatedItems = job.database.update("items", cv, where.toString(), selectionArgs.toTypedArray())
                    Toast.makeText(dlg.activity,
                            dlg.resources.getString(R.string.msg_items_updated, updatedItems),
                            Toast.LENGTH_SHORT).show()

                    val parentTransaction = dlg.parentFragmentManager
                    // Pops the top back-stack entry of the fragment manager that holds the dialog.
                    parentTransaction.popBackStack()
                }
            }
            1 -> {
                val dlg = target as VelbeNor.ConfirmResetDialog
                // Ignores which, so any button wired to this kind opens the category list.
                dlg.startActivity(Intent(dlg.activity, CategoryListActivity::class.java))
            }
            2 -> {
                val view = target as View
                val job = ItemSeriesDao.sMemoHintsInstance
                // Removes only hints whose memo equals the view's text exactly; the view must be a
                // TextView.
                job.database.delete("memo_hints", "memo= ?", arrayOf((view as TextView).text.toString()))
                // Tells the backup service that app data changed so that a backup can be
                // scheduled.
                BackupManager.dataChanged(view.context.packageName)
                ExpenseQueryHelper.INSTANCE.reload()
            }
            3 -> {
                val activity = target as PieChartActivity
                activity.updateChart()
            }
            4 -> {
                val choiceDialog = target as SettingsFragment.ChoiceDialogFragment
                val args = choiceDialog.requireArguments()
                val prefKey = args.getString("key")!!
                val result = Bundle()
                // which is the index of the clicked list item.
                result.putInt("checkedItem", which)
                val fm = choiceDialog.parentFragmentManager
                // A listener registered under the same preference key receives the bundle.
                fm.setFragmentResult(prefKey, result)
                // The result goes to the fragment at once only if it exists and is at least
                // STARTED; otherwise the fragment manager keeps it under prefKey.
                // Clicking a list item doesn't dismiss an AlertDialog by itself, so dismiss it
                // here.
                dialog!!.dismiss()
            }
            5 -> {
                val dlg = target as SettingsFragment.MemoHintDialogFragment
                val job = ItemSeriesDao.sMemoHintsInstance
                // A null where clause deletes every row of memo_hints.
                job.database.delete("memo_hints", null, null)
                BackupManager.dataChanged(dlg.requireContext().packageName)
                ExpenseQueryHelper.INSTANCE.reload()
            }
            6 -> {
                val activity = (target as SyncActivity.NewSyncDialog).activity as SyncActivity

                // The sync state is set before the command is written to the connection.
                activity.setSyncState(4)

                // Both !! calls throw if there is no service or no connected thread.
                val bluetoothService = activity.bluetoothService!!
                val thread = bluetoothService.connectedThread!!
                try {
                    thread.output.writeUTF("NSS")
                } catch (e: IOException) {
                    // After a failed write the service is stopped, but the progress dialog and
                    // SyncTask below still run.
                    thread.service.stop()
                }

                activity.progressDialog.show()
                SyncTask(activity, 2).execute()
            }
            7 -> {
                val activity = ((target as SyncActivity.RestoreSyncDialog).activity as SyncActivity)

                // The sync state is set before the restore command is written.
                activity.setSyncState(3)

                val bluetoothService = activity.bluetoothService!!
                val thread = bluetoothService.connectedThread!!
                try {
                    thread.output.writeUTF("RSS")
                } catch (e: IOException) {
                    thread.service.stop()
                }
            }
            else -> {
                val activity = target as TagListActivity
                // The dialog passed in must be the ColorPickerDialog, since its tag id, name and
                // color are read from it.
                val colorDialog = dialog as ColorPickerDialog
                when (which) {
                    DialogInterface.BUTTON_NEUTRAL -> {
                        val selectedId = colorDialog.tagId
                        // The tag id reaches the delete dialog through its "selectedId" argument.
                        val deleteDlg = TagListActivity.DeleteTagDialog()
                        val args = Bundle()
                        args.putInt("selectedId", selectedId)
                        deleteDlg.arguments = args
                        deleteDlg.show(activity.supportFragmentManager, "deleteDialog")
                    }
                    DialogInterface.BUTTON_POSITIVE -> {
                        val tagName = colorDialog.nameInput.text.toString().trim()
                        // A name that is blank after trimming leaves both the cache and the table
                        // unchanged.
                        if (tagName.isEmpty()) return
                        val dataAccess = TagDao.sTagDao
                        val tagId = colorDialog.tagId
                        val color = colorDialog.color
                        // update the cached tag
                        CurrencyRegistry.sTag.cache.put(tagId, Tag(tagId, color, tagName))
                        val values = ContentValues()
                        values.put("name", tagName)
                        values.put("color", color)
                        val where = "_id= ?"
                        val whereArgs = arrayOf(tagId.toString())
                        // update tag table
                        dataAccess.database.update("tags", values, where, whereArgs)
                        BackupManager.dataChanged(activity.packageName)
                        // refresh view
                        activity.refreshCursor()
                    }
                }
            }
        }
    }
}
