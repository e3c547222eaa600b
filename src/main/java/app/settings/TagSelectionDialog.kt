/*
 * Shows a searchable checklist of tags and keeps each tag's state in mTagMap as tag id to 1 or 0,
 * which CheckedCursor shows as a "checked" column. onCreate loads tags and builds the adapter, and
 * onShow wires the views, since they exist only once the dialog is shown. Typing requeries through
 * runQuery. OK passes a copy with unchecked and unknown tags removed, plus two option flags, to
 * onTagsConfirmed, while the negative button calls onResetTags. Subclasses supply the starting
 * map, defaults and callbacks.
 */
package app.settings

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.database.Cursor
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.SparseIntArray
import android.view.View
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.FilterQueryProvider
import android.widget.ListView
import android.widget.SimpleCursorAdapter
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.database.CurrencyRegistry
import app.database.TagDao
import com.velbenor.R

@Suppress("DEPRECATION")
abstract class TagSelectionDialog : DialogFragment(), DialogInterface.OnClickListener,
  TextWatcher, FilterQueryProvider, SimpleCursorAdapter.ViewBinder, View.OnClickListener,
  CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener, DialogInterface.OnShowListener {

  lateinit var mTagMap: SparseIntArray
  /**
   * Replaced on each search; the all-tags checkbox walks only the rows of this current cursor.
   */
  lateinit var mTagCursor: Cursor
  /**
   * Column indices are taken once from the first cursor and reused for search cursors, which must
   * keep the same columns.
   */
  var idColumn: Int = 0
  var nameColumn: Int = 0
  var colorColumn: Int = 0
  var checkedColumn: Int = 0
  lateinit var mAdapter: SimpleCursorAdapter
  /**
   * Seeded from the getters in onCreate, changed by the two option checkboxes, and passed to
   * onTagsConfirmed.
   */
  @JvmField
  var defaultOption1: Boolean = false
  @JvmField
  var defaultOption2: Boolean = false

  open fun getDefaultOption1(): Boolean {
    return false
  }

  open fun getDefaultOption2(): Boolean {
    return false
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    mTagMap = createTagMap()
    defaultOption1 = getDefaultOption1()
    defaultOption2 = getDefaultOption2()

    mTagCursor = TagDao.sTagDao.queryTags()
    // adds a "checked" column taken from the tag map
    val cursor = CheckedCursor(mTagCursor, mTagMap)
    idColumn = cursor.getColumnIndex("_id")
    nameColumn = cursor.getColumnIndex("name")
    colorColumn = cursor.getColumnIndex("color")
    checkedColumn = cursor.getColumnIndex("checked")
    // setViewValue does the real binding for both mapped views.
    mAdapter = SimpleCursorAdapter(
      activity, R.layout.tag_selection_item, cursor,
      arrayOf("name", "checked"),
      intArrayOf(R.id.tag_color, R.id.tag_checked), 0
    )
    mAdapter.setFilterQueryProvider(this)
    mAdapter.setViewBinder(this)
  }

  abstract fun createTagMap(): SparseIntArray

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val activity = activity
    val dialog = AlertDialog.Builder(activity)
      .setTitle(R.string.tags)
      .setView(requireActivity().layoutInflater.inflate(R.layout.tag_selection, null))
      .setPositiveButton(android.R.string.ok, this)
      .setNegativeButton(getCancelLabelRes(), this)
      .create()
    dialog.setOnShowListener(this)
    return dialog
  }

  open fun getCancelLabelRes(): Int {
    return android.R.string.cancel
  }

  override fun onShow(dialog: DialogInterface) {
    dialog as AlertDialog
    mSearchText = dialog.findViewById(R.id.tag_search) as EditText
    mSearchText.addTextChangedListener(this)
    // Runs with the watcher attached, so afterTextChanged queries with "%%" and lists every named
    // tag.
    mSearchText.setText(null)

    val untaggedCheckBox = dialog.findViewById(R.id.tag_include_untagged) as CheckBox
    // Unchecked before the listener is attached, so this reset does not clear mTagMap.
    untaggedCheckBox.isChecked = false
    untaggedCheckBox.setOnCheckedChangeListener(this)

    val option1CheckBox = dialog.findViewById(R.id.tag_enforce_default) as CheckBox
    // The two option checkboxes appear only in TagFilterDialogFragment; elsewhere the flags keep
    // their defaults.
    if (this is BottomActionBarFragment.TagFilterDialogFragment) {
      option1CheckBox.isChecked = defaultOption1
      option1CheckBox.setOnCheckedChangeListener(this)
    } else {
      option1CheckBox.visibility = View.GONE
    }

    val option2CheckBox = dialog.findViewById(R.id.tag_use_existing) as CheckBox
    if (this is BottomActionBarFragment.TagFilterDialogFragment) {
      option2CheckBox.isChecked = defaultOption2
      option2CheckBox.setOnCheckedChangeListener(this)
    } else {
      option2CheckBox.visibility = View.GONE
    }

    val list = dialog.findViewById(R.id.tag_list) as ListView
    list.adapter = mAdapter
    list.onItemClickListener = this
  }

  lateinit var mSearchText: EditText

  /**
   * The loop reads the original while deleting from the clone, so deletes do not shift the indices
   * being read. For example, {3: 1, 5: 0, 7: 1} where tag 7 has id -1 becomes {3: 1}. Every key
   * must be in CurrencyRegistry.sTag, or the cast throws. Any button dismisses.
   */
  override fun onClick(dialog: DialogInterface, which: Int) {
    val orig: SparseIntArray
    when (which) {
      DialogInterface.BUTTON_NEGATIVE -> onResetTags()
      DialogInterface.BUTTON_POSITIVE -> {
        orig = mTagMap
        mTagMap = mTagMap.clone()
        for (i in 0 until orig.size()) {
          val key = orig.keyAt(i)
          if (orig.valueAt(i) == 0
            || (CurrencyRegistry.sTag.get(key) as Tag).id == -1) { // unselected or unknown tag
            mTagMap.delete(key)
          }
        }
        onTagsConfirmed(mTagMap, defaultOption1, defaultOption2)
      }
    }
    dismiss()
  }

  abstract fun onResetTags()

  override fun onDismiss(dialog: DialogInterface) {
    super.onDismiss(dialog)
    // changeCursor closes the adapter's current cursor.
    mAdapter.changeCursor(null)
  }

  override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
    when (buttonView.id) {
      R.id.tag_include_untagged -> {
        // Sets every listed tag to checked or unchecked at once.
        mTagCursor.moveToPosition(-1)
        while (mTagCursor.moveToNext()) {
          mTagMap.put(mTagCursor.getInt(idColumn), if (isChecked) 1 else 0)
        }
        mAdapter.notifyDataSetChanged()
      }
      R.id.tag_enforce_default -> defaultOption1 = isChecked
      R.id.tag_use_existing -> defaultOption2 = isChecked
    }
  }

  /**
   * The row id is the tag's _id; a missing entry counts as 0 and becomes 1.
   */
  override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
    val key = id.toInt()
    val checked = mTagMap.get(key, 0)
    mTagMap.put(key, 1 - checked)
    mAdapter.notifyDataSetChanged()
  }

  override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

  override fun beforeTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

  override fun afterTextChanged(s: Editable) {
    // The adapter calls runQuery synchronously here; changeCursor closes the previous cursor.
    mTagCursor = mAdapter.runQueryOnBackgroundThread(mSearchText.text)
    mAdapter.changeCursor(mTagCursor)
    mAdapter.notifyDataSetChanged()
  }

  /**
   * Substring match, e.g. "fo" becomes "%fo%" and matches "food". A % or _ typed by the user acts
   * as a wildcard. Results are wrapped so check states carry across searches.
   */
  override fun runQuery(constraint: CharSequence): Cursor {
    val database = TagDao.sTagDao
    val name = constraint.toString()
    val cursor: Cursor = database.database.query(
      "tags", TagDao.tagColumns, "name like ?", arrayOf("%$name%"),
      null, null, "name COLLATE LOCALIZED ASC"
    )
    return CheckedCursor(cursor, mTagMap)
  }

  override fun onClick(v: View) {
    val checkbox = v as CheckBox
    // The checkbox tag holds the tag id stored by setViewValue.
    mTagMap.put(checkbox.tag as Int, if (checkbox.isChecked) 1 else 0)
  }

  /**
   * Returning true means the view is bound here; false leaves other views to the adapter. Negative
   * ids show black on white. Other tags tint the row background, which must be a GradientDrawable.
   */
  override fun setViewValue(view: View, cursor: Cursor, columnIndex: Int): Boolean {
    when (view.id) {
      R.id.tag_checked -> {
        val checkBox = view as CheckBox
        checkBox.tag = cursor.getInt(idColumn)
        checkBox.isChecked = cursor.getInt(checkedColumn) == 1
        return true
      }
      R.id.tag_color -> {
        val textView = view as TextView
        val tagName = cursor.getString(nameColumn)
        textView.text = tagName
        val id = cursor.getInt(idColumn)
        if (id < 0) {
          textView.setTextColor(Color.BLACK)
          textView.setBackgroundColor(Color.WHITE)
        } else {
          val gd = textView.background as GradientDrawable
          gd.setColor(cursor.getInt(colorColumn))
        }
        return true
      }
    }
    return false
  }

  abstract fun onTagsConfirmed(tags: SparseIntArray, option1: Boolean, option2: Boolean)
}
