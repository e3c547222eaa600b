/*
 * Collects export options and runs a CSV or QIF export. The options are the destination, the
 * format, the QIF tag grouping, a date range, a category and tags. The three radio groups are
 * restored from shared preferences in onCreate, and every change is written straight back, so the
 * preferences follow the visible choice. Category and tag choices live in the categoryId and
 * tagIds fields, which the two nested dialogs set through their host activity. On export, SD-card
 * output is handed to an activity-result launcher along with the exporter. The email path writes a
 * file at once, then shares it, deletes it when it is empty, or shows an error.
 */
package com.velbenor

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.database.Cursor
import android.os.Bundle
import android.provider.BaseColumns
import android.util.Log
import android.util.SparseIntArray
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.DatePicker
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.DialogFragment
import app.database.CurrencyRegistry
import app.database.ItemSeriesDao
import app.format.ExportDestination
import app.format.ExportFormat
import app.format.GroupingMode
import app.format.PrefsReader
import app.format.TagBinder
import app.settings.BaseActivity
import app.settings.Category
import app.settings.CategoryPickerDialog
import app.settings.ExportResultCallback
import app.settings.IntentContracts
import app.settings.ShareContract
import app.settings.TagSelectionDialog
import kotlin.Pair
import com.velbenor.views.FlowLayout
import export.CsvExporter
import export.QifExporter
import java.util.GregorianCalendar

class ExportActivity : BaseActivity(), RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    companion object {
        @JvmField
        val initialValue = 0
    }

    lateinit var prefs: SharedPreferences
    lateinit var exportTargetRadio: RadioGroup
    lateinit var exportFormatRadio: RadioGroup
    lateinit var qifTagExportRadio: RadioGroup
    lateinit var qifTagExportBanner: TextView
    lateinit var fromDatePicker: DatePicker
    lateinit var toDatePicker: DatePicker
    lateinit var exportToSdCardLauncher: ActivityResultLauncher<Any?>
    lateinit var sendToAppLauncher: ActivityResultLauncher<Any?>
    lateinit var categoryButton: Button
    @JvmField
    var categoryId = -1
    lateinit var tagBox: FlowLayout
    @JvmField
    var tagIds: SparseIntArray = SparseIntArray()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.export)
        actionBar.setDisplayHomeAsUpEnabled(true)

        // Mode 0 is MODE_PRIVATE; the field copy is needed because onCheckedChanged and
        // qifTagExportOptionId read it later.
        val prefs = getSharedPreferences(android.preference.PreferenceManager.getDefaultSharedPreferencesName(this), 0)
        this.prefs = prefs

        exportTargetRadio = findViewById(R.id.export_target)
        exportFormatRadio = findViewById(R.id.export_format)
        qifTagExportRadio = findViewById(R.id.qif_tag_export)
        qifTagExportBanner = findViewById(R.id.qif_tag_export_prompt)

        // set default "to" date as today, and "from" date as the 1st of this month,
        // or of the previous month when today is the 1st
        var date = GregorianCalendar()
        // Truncates today to midnight so both pickers get a clean calendar day.
        date.set(date[GregorianCalendar.YEAR], date[GregorianCalendar.MONTH], date[GregorianCalendar.DAY_OF_MONTH], 0, 0, 0)
        date[GregorianCalendar.MILLISECOND] = 0
        toDatePicker = findViewById(R.id.export_to_date)
        toDatePicker.updateDate(date[GregorianCalendar.YEAR],
                date[GregorianCalendar.MONTH],
                date[GregorianCalendar.DAY_OF_MONTH])

        // On the 15th the from date becomes the 1st of this month; on the 1st it becomes the 1st
        // of last month; on January 1 MONTH is set to -1, and the lenient calendar rolls that over
        // to December 1 of the previous year.
        date = if (date[GregorianCalendar.DAY_OF_MONTH] == 1) {
            val month = date[GregorianCalendar.MONTH]
            date[GregorianCalendar.MONTH] = month - 1
            date
        } else {
            date[GregorianCalendar.DAY_OF_MONTH] = 1
            date
        }
        fromDatePicker = findViewById(R.id.export_from_date)
        fromDatePicker.updateDate(date[GregorianCalendar.YEAR],
                date[GregorianCalendar.MONTH],
                date[GregorianCalendar.DAY_OF_MONTH])

        // Listeners are attached before the restoring check() calls, so a restored choice that
        // differs from the current one also passes through onCheckedChanged.
        exportTargetRadio.setOnCheckedChangeListener(this)
        exportFormatRadio.setOnCheckedChangeListener(this)
        qifTagExportRadio.setOnCheckedChangeListener(this)

        // first throws if the stored string matches no prefValue; any destination other than EMAIL
        // selects the SD-card button.
        val exportTarget = prefs.getString("exportTargetPref", "email")!!
        exportTargetRadio.check(if (ExportDestination.EMAIL ==
                        ExportDestination.values().first { it.prefValue == exportTarget })
            R.id.export_target_email
        else
            R.id.export_target_sdcard)
        val exportFormat = prefs.getString("exportFormatPref", "csv")!!
        exportFormatRadio.check(if (ExportFormat.CSV ==
                        ExportFormat.values().first { it.prefValue == exportFormat })
            R.id.format_csv
        else
            R.id.format_qif)
        qifTagExportRadio.check(qifTagExportOptionId())

        categoryButton = findViewById(R.id.category_button)
        categoryButton.setOnClickListener(this)
        tagBox = findViewById(R.id.tag_selector)
        tagBox.setOnClickListener(this)

        updateCategoryButton()

        // registerForActivityResult must be called while the activity is being created, before it
        // is started, which is why both launchers are set up here.
        exportToSdCardLauncher = registerForActivityResult(
                IntentContracts(1), ExportResultCallback(this, 0))
        sendToAppLauncher = registerForActivityResult(
                ShareContract(this, 1), ExportResultCallback(this, 1))
    }

    /**
     * Reads the stored preference, not the radio group; any mode other than NONE maps to the payee
     * button.
     */
    fun qifTagExportOptionId(): Int {
        val qifTagExport = prefs.getString("qifTagExportPref", "none")!!
        return if (GroupingMode.NONE == GroupingMode.values().first { it.prefValue == qifTagExport })
            R.id.qif_tag_export_none
        else
            R.id.qif_tag_export_payee
    }

    fun updateCategoryButton() {
        if (categoryId == -1) {
            categoryButton.setText(R.string.uncategorized)
        } else {
            // Looks up the category name in the shared registry; the cast fails if the entry is
            // not a Category.
            categoryButton.setText(
                    (CurrencyRegistry.sCategory.get(categoryId) as Category).name)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            val upIntent = Intent(this, VelbeNor::class.java)
            upIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(upIntent)
            return true
        }
        // Unlike the home case, other items fall through to the base class.
        return super.onOptionsItemSelected(item)
    }

    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        when (group.id) {
            // An unknown checked id is stored as EMAIL, the same default onCreate reads back.
            R.id.export_target -> prefs.edit()
                    .putString(
                            "exportTargetPref",
                            when (checkedId) {
                                R.id.export_target_email -> ExportDestination.EMAIL
                                R.id.export_target_sdcard -> ExportDestination.SD
                                else -> ExportDestination.EMAIL
                            }.prefValue)
                    .apply()
            R.id.export_format -> {
                val format = when (checkedId) {
                    R.id.format_csv -> ExportFormat.CSV
                    R.id.format_qif -> ExportFormat.QIF
                    else -> ExportFormat.CSV
                }
                prefs.edit().putString("exportFormatPref", format.prefValue).apply()

                // The tag-grouping prompt and options only apply to QIF, so they are hidden for
                // CSV.
                val visibility = if (checkedId == R.id.format_qif) View.VISIBLE else View.GONE
                qifTagExportBanner.visibility = visibility
                qifTagExportRadio.visibility = visibility
            }
            else -> prefs.edit()
                    .putString(
                            "qifTagExportPref",
                            when (checkedId) {
                                // The else branch serves the QIF tag group, the only other group
                                // given this listener.
                                R.id.qif_tag_export_none -> GroupingMode.NONE
                                R.id.qif_tag_export_payee -> GroupingMode.PAYEE
                                else -> GroupingMode.NONE
                            }.prefValue)
                    .apply()
        }
    }

    fun onExportButtonClicked(@Suppress("UNUSED_PARAMETER") v: View) {
        // Any id other than format_csv, including -1 when nothing is checked, selects QIF.
        val exporter = when (exportFormatRadio.checkedRadioButtonId) {
            R.id.format_csv -> CsvExporter()
            else -> QifExporter()
        }
        if (exportTargetRadio.checkedRadioButtonId == R.id.export_target_sdcard) {
            exportToSdCardLauncher.launch(exporter)
        } else {
            // The email path writes synchronously; DatePicker months are 0-based, like Calendar
            // months. The payee flag comes from the stored preference via qifTagExportOptionId.
            val target = exporter.createFile(this)
            val dao = ItemSeriesDao.sInstance
            val status = exporter.writeTo(dao,
                    fromDatePicker.year,
                    fromDatePicker.month,
                    fromDatePicker.dayOfMonth,
                    toDatePicker.year,
                    toDatePicker.month,
                    toDatePicker.dayOfMonth,
                    categoryId,
                    tagIds,
                    PrefsReader.getDateOrder(prefs),
                    PrefsReader.getDateSeparator(prefs),
                    qifTagExportOptionId() == R.id.qif_tag_export_payee,
                    target,
                    null)

            // A positive status means rows were written, 0 means none matched, and a negative
            // status means failure; in that last case the file is kept.
            if (status > 0) {
                val mimeType = exporter.getMimeType()
                // The share contract receives the MIME type together with the written file.
                sendToAppLauncher.launch(Pair(mimeType, target))
            } else if (status == 0) {
                Toast.makeText(this, R.string.export_no_transactions, Toast.LENGTH_LONG).show()
                // An empty file is removed; if deletion fails, this is only logged and the export
                // continues as if done.
                if (!target.delete())
                    Log.w("velbenor", "Unable to delete $target")
            } else {
                Toast.makeText(this, R.string.export_error, Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onClick(v: View) {
        val dialog: DialogFragment
        val tag: String
        // Clicks from any other view return without showing a dialog.
        when (v.id) {
            R.id.category_button -> {
                tag = "categoryDialog"
                dialog = CategoryDialog()
            }
            R.id.tag_selector -> {
                tag = "tagDialog"
                dialog = TagDialog()
            }
            else -> return
        }
        // The tag identifies the dialog in the fragment manager.
        dialog.show(supportFragmentManager, tag)
    }

    class CategoryDialog : CategoryPickerDialog() {
        override fun onClick(dialog: DialogInterface, which: Int) {
            // The cast assumes the dialog is always hosted by ExportActivity.
            val activity = activity as ExportActivity
            // A non-negative which is a list row, and the id is read from the cursor at the
            // checked row; negative button codes reset to no category.
            activity.categoryId = if (which >= 0) {
                val listView = (dialog as AlertDialog).listView
                val cursor = listView.adapter.getItem(listView.checkedItemPosition) as Cursor
                cursor.getInt(cursor.getColumnIndexOrThrow(BaseColumns._ID))
            } else {
                -1
            }
            dialog.dismiss()

            activity.updateCategoryButton()
        }
    }

    class TagDialog : TagSelectionDialog() {
        override fun onTagsConfirmed(tagids: SparseIntArray,
                                     AND: Boolean,
                                     includeNoTags: Boolean) {
            val activity = activity as ExportActivity
            // Stores the confirmed set, then rebinds the tag views in tagBox to show it.
            activity.tagIds = tagids
            TagBinder.bindTags(
                    activity.layoutInflater,
                    activity.tagBox,
                    activity.tagIds,
                    null)
        }

        override fun onResetTags() {
        }

        override fun createTagMap(): SparseIntArray {
            val activity = activity as ExportActivity
            // Returns a copy so in-dialog edits do not change tagIds before confirmation.
            return activity.tagIds.clone()
        }
    }
}
