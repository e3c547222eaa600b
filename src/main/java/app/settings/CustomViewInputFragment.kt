/*
 * Lets the user pick a date range, a category, tags and a memo, then passes them all to the
 * hosting activity through DateSeriesCallback when the create button is pressed. Start and end
 * dates arrive as packed ints in the fragment arguments and are decoded in onViewCreated.
 * Category, tags and memo are restored from default shared preferences and saved back to them. The
 * fragment is the listener for every control and branches on view id. Each picker is a nested
 * dialog shown in childFragmentManager: it reads and writes the parent's fields through
 * parentFragment, then calls the matching update method to refresh the display.
 */
package app.settings

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.database.Cursor
import android.os.Build
import android.os.Bundle
import android.provider.BaseColumns
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.DatePicker
import android.widget.Toast

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import app.database.CurrencyRegistry
import app.format.AmountFormatUtils
import app.format.DateOrder
import app.format.PrefsReader.getDateOrder
import app.format.PrefsReader.getDateSeparator
import app.format.TagBinder.Companion.bindTags
import app.format.TagBinder.Companion.formatTagIds
import app.format.TagBinder.Companion.parseTagIds
import app.format.ViewFormatter.Companion.formatDate

import com.velbenor.R
import com.velbenor.views.FlowLayout

import java.util.Calendar
import java.util.GregorianCalendar

/**
 * One instance serves every control as click, long-click, item-click, focus and touch listener;
 * each handler switches on view.id and ignores ids it does not know.
 */
class CustomViewInputFragment : Fragment(), View.OnClickListener, AdapterView.OnItemClickListener,
    View.OnLongClickListener, View.OnFocusChangeListener, View.OnTouchListener {

    /**
     * Assigned in onAttach, so using it before the fragment is attached throws; the nested dialogs
     * also write preferences through it.
     */
    lateinit var mPref: SharedPreferences
    /**
     * These view fields are bound in onViewCreated, and the update methods assume they are already
     * set.
     */
    lateinit var mStartDateButton: Button
    lateinit var mEndDateButton: Button
    lateinit var mCategoryButton: Button
    lateinit var mTagBox: FlowLayout
    lateinit var mMemoEditText: AutoCompleteTextView
    /**
     * Read from preferences in onViewCreated along with dateSeparator; both go to formatDate
     * whenever a date other than today is shown.
     */
    lateinit var mDateFormatPref: DateOrder
    /**
     * Stays '/' until onViewCreated reads the preference.
     */
    var dateSeparator: Char = '/'
    /**
     * The date dialogs edit these calendars in place through set(year, month, day) rather than
     * replacing them.
     */
    lateinit var mStartDate: GregorianCalendar
    lateinit var mEndDate: GregorianCalendar
    /**
     * 0 means unfiled; CategoryDialog writes every change to the customCategory preference as
     * well.
     */
    var categoryId: Int = 0
    /**
     * TagDialog edits a clone and assigns the confirmed map here, so this map is replaced, not
     * mutated.
     */
    lateinit var mTagMap: SparseIntArray

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fetched here so it is ready before onViewCreated reads the saved memo, category and
        // tags.
        mPref = PreferenceManager.getDefaultSharedPreferences(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_custom_input, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mStartDateButton = view.findViewById<Button>(R.id.button_start_date).apply {
            setOnClickListener(this@CustomViewInputFragment)
            setOnLongClickListener(this@CustomViewInputFragment)
        }

        mEndDateButton = view.findViewById<Button>(R.id.button_end_date).apply {
            setOnClickListener(this@CustomViewInputFragment)
            setOnLongClickListener(this@CustomViewInputFragment)
        }

        mCategoryButton = view.findViewById<Button>(R.id.button_category).apply {
            setOnClickListener(this@CustomViewInputFragment)
        }

        mTagBox = view.findViewById<FlowLayout>(R.id.tag_box).apply {
            setOnClickListener(this@CustomViewInputFragment)
        }

        mMemoEditText = view.findViewById<AutoCompleteTextView>(R.id.editText_memo).apply {
            // ProviderFunction case 0 returns categoryId at each invoke, so the adapter sees the
            // current category rather than a copy taken now; the cast to () -> Int holds because
            // invoke returns the Int boxed as Any.
            val adapter = MemoSuggestAdapter(
                requireActivity(),
                this,
                @Suppress("UNCHECKED_CAST") (ProviderFunction(0, this@CustomViewInputFragment) as () -> Int)
            )
            setAdapter(adapter)
            onItemClickListener = this@CustomViewInputFragment
            onFocusChangeListener = this@CustomViewInputFragment
            setOnTouchListener(this@CustomViewInputFragment)
            // Restores the memo that onFocusChange saved when the field last lost focus; the !!
            // relies on the non-null default.
            setText(mPref.getString("customMemo", "")!!)
        }

        view.findViewById<View>(R.id.button_create).setOnClickListener(this)

        mDateFormatPref = getDateOrder(mPref)
        dateSeparator = getDateSeparator(mPref)

        // Decompose start date from packed bits
        val startPacked = requireArguments().getInt("startDate")
        // Packed layout is day in bits 0-4, zero-based month in bits 5-8 (as the GregorianCalendar
        // constructor expects), year in bits 9-20. For example, 1036367 gives 1036367 shr 9 =
        // 2024, (shr 5) and 0xF = 2 (March), and 0x1F mask = 15.
        mStartDate = GregorianCalendar(
            (startPacked shr 9) and 0xFFF,
            (startPacked shr 5) and 0xF,
            startPacked and 0x1F
        )

        // Decompose end date from packed bits
        val endPacked = requireArguments().getInt("endDate")
        // Same bit layout as the start date.
        mEndDate = GregorianCalendar(
            (endPacked shr 9) and 0xFFF,
            (endPacked shr 5) and 0xF,
            endPacked and 0x1F
        )

        // Load category from preferences
        categoryId = mPref.getInt("customCategory", 0)

        // Load tags from preferences
        val tags = SparseIntArray()
        // The saved tag string is parsed into a fresh map; with no saved value the empty default
        // is parsed.
        parseTagIds(tags, mPref.getString("customTags", ""))
        mTagMap = tags

        // Initial UI updates
        updateStartDateText()
        updateEndDateText()
        updateCategoryText()
        updateTagBox()
    }

    fun updateCategoryText() {
        // An id of 0 means unfiled. Any other id must resolve to a Category, or the cast
        // throws.
        if (categoryId == 0) {
            mCategoryButton.setText(R.string.unfiled)
        } else {
            mCategoryButton.text =
                (CurrencyRegistry.sCategory.get(categoryId) as Category).name
        }
    }

    /**
     * Compares only day, month and year with the current date, ignoring time. Other dates are
     * repacked into the same bit layout used for the arguments and formatted with the user's order
     * and separator.
     */
    fun updateEndDateText() {
        val cal = mEndDate
        val today = GregorianCalendar()
        // Check if selected date is today
        if ((today[Calendar.DATE] == cal[Calendar.DATE]) &&
            (today[Calendar.MONTH] == cal[Calendar.MONTH]) &&
            (today[Calendar.YEAR] == cal[Calendar.YEAR])
        ) {
            mEndDateButton.setText(R.string.today_label)
        } else {
            val packedValue =
                (mEndDate[Calendar.YEAR] shl 9) or (mEndDate[Calendar.MONTH] shl 5) or mEndDate[Calendar.DATE]
            mEndDateButton.text = formatDate(packedValue, mDateFormatPref, dateSeparator)
        }
    }

    /**
     * Same rule as updateEndDateText, applied to mStartDate and its button.
     */
    fun updateStartDateText() {
        val cal = mStartDate
        val today = GregorianCalendar()
        // Check if selected date is today
        if ((today[Calendar.DATE] == cal[Calendar.DATE]) &&
            (today[Calendar.MONTH] == cal[Calendar.MONTH]) &&
            (today[Calendar.YEAR] == cal[Calendar.YEAR])
        ) {
            mStartDateButton.setText(R.string.today_label)
        } else {
            val packedValue =
                (mStartDate[Calendar.YEAR] shl 9) or (mStartDate[Calendar.MONTH] shl 5) or mStartDate[Calendar.DATE]
            mStartDateButton.text = formatDate(packedValue, mDateFormatPref, dateSeparator)
        }
    }

    fun updateTagBox() {
        // Called after loading and after TagDialog replaces mTagMap, so the box reflects the
        // current map.
        bindTags(requireActivity().layoutInflater, mTagBox, mTagMap, null)
    }

    /**
     * Picker ids set both dialog and tag and reach a single show call; the create button and
     * unknown ids return early, so both values are always assigned when show runs.
     */
    override fun onClick(view: View) {
        val dialog: DialogFragment
        val tag: String
        when (view.id) {
            R.id.button_start_date -> {
                dialog = StartDateDialog()
                tag = "startDateDialog"
            }

            R.id.button_end_date -> {
                dialog = EndDateDialog()
                tag = "endDateDialog"
            }

            R.id.button_category -> {
                dialog = CategoryDialog()
                tag = "categoryDialog"
            }

            R.id.tag_box -> {
                dialog = TagDialog()
                tag = "tagDialog"
            }

            R.id.button_create -> {
                (requireActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                    .hideSoftInputFromWindow(mMemoEditText.windowToken, 0)
                // The hosting activity must implement DateSeriesCallback or this cast throws. The
                // memo passed on is trimmed, while the copy in preferences is not.
                val callback = activity as DateSeriesCallback
                callback.onRangeSelected(
                    mStartDate,
                    mEndDate,
                    categoryId,
                    mTagMap,
                    mMemoEditText.text.toString().trim()
                )
                return
            }

            else -> return
        }
        // Showing in childFragmentManager makes this fragment the dialog's parentFragment, which
        // every nested dialog casts and relies on.
        dialog.show(childFragmentManager, tag)
    }

    /**
     * Saves the memo only on losing focus, so text submitted without leaving the field is passed
     * to the callback but not stored.
     */
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        when (view.id) {
            R.id.editText_memo -> {
                if (!hasFocus) {
                    val memo = mMemoEditText.text.toString()
                    mPref.edit().putString("customMemo", memo).apply()
                }
            }
        }
    }

    /**
     * Choosing a suggestion hides the keyboard; placing the text into the field is left to
     * AutoCompleteTextView.
     */
    override fun onItemClick(adapterView: AdapterView<*>?, view: View, position: Int, id: Long) {
        (requireActivity()
            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
            mMemoEditText.windowToken,
            0
        )
    }

    /**
     * A long press resets that date to today at midnight, reports null to the activity, and shows
     * a toast. Returning true consumes the event so no click follows; other ids return false with
     * no toast.
     */
    override fun onLongClick(view: View): Boolean {
        when (view.id) {
            R.id.button_start_date -> {
                (activity as DateSeriesCallback).onStartDateChanged(null)
                val today = GregorianCalendar()
                // The indexed set is set(year, month, day, hour, minute, second), zeroing the time
                // of day; milliseconds are cleared on the next line.
                today[today[Calendar.YEAR], today[Calendar.MONTH], today[Calendar.DATE], 0, 0] = 0
                today[Calendar.MILLISECOND] = 0
                mStartDate = today
                updateStartDateText()
            }

            R.id.button_end_date -> {
                val today = GregorianCalendar()
                today[today[Calendar.YEAR], today[Calendar.MONTH], today[Calendar.DATE], 0, 0] = 0
                today[Calendar.MILLISECOND] = 0
                mEndDate = today
                (activity as DateSeriesCallback).onEndDateChanged(null)
                updateEndDateText()
            }

            else -> return false
        }

        Toast.makeText(activity, R.string.cleared_date_label, Toast.LENGTH_SHORT).show()
        return true
    }

    /**
     * On API 29 and up, touching the memo re-runs filtering so suggestions can appear before
     * typing; returning false keeps normal touch handling.
     */
    override fun onTouch(view: View?, motion: MotionEvent?): Boolean {
        when (view?.id) {
            R.id.editText_memo -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                mMemoEditText.refreshAutoCompleteResults()
            }
        }
        return false
    }

    /**
     * Reads and writes the parent's mEndDate, so it must be shown from that fragment's
     * childFragmentManager.
     */
    class EndDateDialog : DatePickerFragment() {
        override fun getCalendar(): GregorianCalendar {
            return (parentFragment as CustomViewInputFragment).mEndDate
        }

        override fun isCalendarViewShown(): Boolean {
            return false
        }

        override fun onDateSet(view: DatePicker, year: Int, month: Int, day: Int) {
            val fragment = parentFragment as CustomViewInputFragment
            // Sets only year, month and day on the shared calendar, keeping its existing time
            // fields.
            fragment.mEndDate.set(year, month, day)
            val callback = fragment.activity as DateSeriesCallback
            callback.onEndDateChanged(fragment.mEndDate)
            fragment.updateEndDateText()
        }
    }

    class CategoryDialog : CategoryPickerDialog() {

        override fun onClick(dialog: DialogInterface, which: Int) {
            val fragment = parentFragment as CustomViewInputFragment

            // A non-negative which is a list tap, and the checked row's cursor supplies its _ID. A
            // negative which, from a dialog button, stores 0, meaning unfiled.
            val selectedId = if (which >= 0) {
                (dialog as AlertDialog).listView.run {
                    val cursor = adapter.getItem(checkedItemPosition) as Cursor
                    cursor.getInt(cursor.getColumnIndexOrThrow(BaseColumns._ID))
                }
            } else 0

            // Update memory
            fragment.categoryId = selectedId

            // Update persistence
            fragment.mPref.edit().putInt("customCategory", selectedId).apply()
            // Dismissed before the refresh; updateCategoryText then resolves the new id or shows
            // unfiled for 0.
            dialog.dismiss()
            fragment.updateCategoryText()
        }
    }

    class TagDialog : TagSelectionDialog() {
        /**
         * The dialog works on a clone, so the parent's map changes only through onTagsConfirmed.
         */
        override fun createTagMap(): SparseIntArray =
            (parentFragment as CustomViewInputFragment).mTagMap.clone()

        override fun onTagsConfirmed(
            tagMap: SparseIntArray,
            isCleared: Boolean,
            isDateRemoved: Boolean
        ) {
            val fragment = parentFragment as CustomViewInputFragment
            // The confirmed map replaces the field and is stored as text under customTags before
            // the box is rebuilt.
            fragment.mTagMap = tagMap
            fragment.mPref.edit().putString("customTags", formatTagIds(tagMap)).apply()
            fragment.updateTagBox()
        }

        override fun onResetTags() {
        }
    }

    /**
     * Mirrors EndDateDialog but works on mStartDate and the start callback.
     */
    class StartDateDialog : DatePickerFragment() {
        override fun getCalendar(): GregorianCalendar {
            return (parentFragment as CustomViewInputFragment).mStartDate
        }

        override fun isCalendarViewShown(): Boolean {
            return false
        }

        override fun onDateSet(view: DatePicker, year: Int, month: Int, day: Int) {
            val fragment = parentFragment as CustomViewInputFragment
            fragment.mStartDate.set(year, month, day)
            val callback = fragment.activity as DateSeriesCallback
            callback.onStartDateChanged(fragment.mStartDate)
            fragment.updateStartDateText()
        }
    }

    companion object {
        /** The range input form, opening on the given start and end dates (packed as toDateInt). */
        fun newInstance(start: GregorianCalendar, end: GregorianCalendar): CustomViewInputFragment {
            // Dates travel as packed ints, which onViewCreated decodes with the bit layout
            // described there.
            val args = Bundle()
            args.putInt("startDate", AmountFormatUtils.toDateInt(start))
            args.putInt("endDate", AmountFormatUtils.toDateInt(end))
            val fragment = CustomViewInputFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
