/*
 * Builds the bottom action bar. The arguments choose one of three layouts, the shared preferences
 * drive the sign and tag-filter buttons, and clicks are forwarded to the host activity as a
 * SelectionListener. onAttach must run first, because it loads the accent colour and the
 * preferences that onStart and onClick read. onViewCreated assigns the button fields that every
 * update method touches. The sign button rewrites the viewSign preference itself before notifying
 * the activity. The tag button opens a nested dialog that stores the filter and then calls back
 * into both this fragment and the activity.
 */
package app.settings

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import com.velbenor.R
import app.format.PrefsReader
import app.format.TagBinder
import app.settings.ViewMode as RangeType

/**
 * Bottom bar whose visible buttons depend on the arguments. Click actions go to the hosting
 * activity, which must implement SelectionListener.
 */
class BottomActionBarFragment : Fragment(), View.OnClickListener {
    private lateinit var mChartButton: ImageButton
    private lateinit var mTagFilterButton: Button
    private lateinit var mSignButton: Button
    private lateinit var mPref: SharedPreferences
    /**
     * Accent colour loaded in onAttach, and 0 until then; it marks the sign and tag buttons
     * whenever a filter is active.
     */
    private var activeColor = 0
    /**
     * Added to the parent fragment manager in onAttach and removed again in onDetach.
     */
    private val backStackListener = SegmentBackStackListener(this)

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.view_bottom_bar, parent, false)
    }

    /**
     * Reapplies the button state from the preferences each time the fragment starts, so changes
     * made while it was stopped show up. The tag indices are read into a fresh array and passed
     * straight to updateTagFilterColor.
     */
    override fun onStart() {
        super.onStart()
        updateSignButton()
        val indices = SparseIntArray()
        PrefsReader.loadFilterTags(mPref, indices)
        updateTagFilterColor(indices)
    }

    override fun onViewCreated(view: View, savedState: Bundle?) {
        val arguments = requireArguments()
        // A missing segment_type falls back to NONE, which selects the ALL layout below unless
        // custom_view is set.
        val periodType = arguments.getSerializable("segment_type") as PeriodType? ?: PeriodType.NONE
        val rangeType: RangeType
        // custom_view wins over the period type, so custom_view=true with a CATEGORY period still
        // gives CUSTOM.
        rangeType =  when {
            arguments.getBoolean("custom_view") -> RangeType.CUSTOM
            periodType == PeriodType.NONE -> RangeType.ALL
            else -> RangeType.SEGMENT
        }
        val selectLayout = view.findViewById<View>(R.id.select_layout)
        selectLayout.setOnClickListener(this)
        mChartButton = view.findViewById(R.id.chart)
        mTagFilterButton = view.findViewById(R.id.tag_filter)
        mSignButton = view.findViewById(R.id.sign)

        // CUSTOM keeps select and chart (its lists ignore the sign and tag filters), SEGMENT keeps
        // every button, and ALL (the item list, which has no drawer or chart) drops select and chart.
        when (rangeType) {
            RangeType.CUSTOM -> {
                mChartButton.setOnClickListener(this)
                mChartButton.setImageResource(if (periodType == PeriodType.CATEGORY) R.drawable.ic_date_range_white_24 else R.drawable.ic_pie_chart_white_24)
                view.findViewById<View>(R.id.separator_chart).visibility = View.GONE
                mSignButton.visibility = View.GONE
                mTagFilterButton.visibility = View.GONE
                view.findViewById<View>(R.id.separator_tag_filter).visibility = View.GONE
            }
            RangeType.SEGMENT -> {
                mChartButton.setOnClickListener(this)
                mChartButton.setImageResource(if (periodType == PeriodType.CATEGORY) R.drawable.ic_date_range_white_24 else R.drawable.ic_pie_chart_white_24)
                mSignButton.setOnClickListener(this)
                mTagFilterButton.setOnClickListener(this)
            }
            RangeType.ALL -> {
                selectLayout.visibility = View.GONE
                view.findViewById<View>(R.id.separator_select).visibility = View.GONE
                mChartButton.visibility = View.GONE
                view.findViewById<View>(R.id.separator_chart).visibility = View.GONE
                mSignButton.setOnClickListener(this)
                mTagFilterButton.setOnClickListener(this)
            }
        }
        // Sets the chart icon again through the shared path; in the ALL layout the chart is gone,
        // so this does nothing.
        updateChartButton(periodType)
    }

    /**
     * Shows a date-range icon for CATEGORY periods and a pie-chart icon for any other, and leaves
     * a hidden button alone. Like the other update methods it must not run before onViewCreated,
     * or the lateinit field access throws.
     */
    fun updateChartButton(periodType: PeriodType) {
        if (mChartButton.visibility == View.VISIBLE) {
            mChartButton.setImageResource(if (periodType == PeriodType.CATEGORY) R.drawable.ic_date_range_white_24 else R.drawable.ic_pie_chart_white_24)
        }
    }

    /**
     * A sign of 0 gives white text and the combined label. A positive sign gives the expenses-only
     * label and a negative sign the incomes-only label, both in the accent colour. Nothing changes
     * when the button is hidden, as in the CUSTOM layout.
     */
    fun updateSignButton() {
        if (mSignButton.visibility == View.VISIBLE) {
            val sign = PrefsReader.getViewSign(mPref)
            mSignButton.setTextColor(if (sign == 0) Color.WHITE else activeColor)
            mSignButton.setText(when {
                sign == 0 -> R.string.expense_and_incomes
                sign > 0 -> R.string.expenses_only
                else -> R.string.incomes_only
            })
        }
    }

    /**
     * Uses the accent colour when TagBinder.isEnabled accepts the given indices and white
     * otherwise. Callers pass the indices they just loaded or confirmed, because this method does
     * not read the preferences itself.
     */
    fun updateTagFilterColor(indices: SparseIntArray) {
        if (mTagFilterButton.visibility == View.VISIBLE) {
            val active = TagBinder.isEnabled(indices)
            mTagFilterButton.setTextColor(if (active) activeColor else Color.WHITE)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The cast throws if the host activity does not implement SelectionListener.
            R.id.select_layout -> (activity as SelectionListener).onSelectClicked()
            R.id.chart -> (activity as SelectionListener).onChartClicked()
            R.id.sign -> {
                val selectionListener = activity as SelectionListener
                val sign = PrefsReader.getViewSign(mPref)
                // cycles 0 -> 1 -> -1 -> 0
                val newSign = (sign + 2) % 3 - 1
                // The new sign is stored before the button and the activity are updated, so both
                // read the new value from the preferences.
                mPref.edit().putInt("viewSign", newSign).apply()
                updateSignButton()
                selectionListener.onSignChanged()
            }
            R.id.tag_filter -> {
                // Shown through the child manager so that the dialog's parentFragment is this
                // fragment, which its confirm callback casts to.
                val dialogFragment = TagFilterDialogFragment()
                dialogFragment.show(childFragmentManager, "tagDialog")
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activeColor = resources.getColor(R.color.accent, null)
        mPref = PreferenceManager.getDefaultSharedPreferences(context)
        parentFragmentManager.addOnBackStackChangedListener(backStackListener)
    }

    override fun onDetach() {
        // Unregisters the listener added in onAttach, so the parent manager stops calling into a
        // detached fragment.
        parentFragmentManager.removeOnBackStackChangedListener(backStackListener)
        super.onDetach()
    }


    class TagFilterDialogFragment : TagSelectionDialog() {
        /**
         * Set in onAttach; the option and tag-map callbacks read it, so they work only after
         * attachment.
         */
        lateinit var mPref: SharedPreferences

        /**
         * Option 2 mirrors all_filter_tag and option 1 mirrors exclude_filter_tag. onTagsConfirmed
         * writes them back in the same pairing: positive goes to all_filter_tag and negative to
         * exclude_filter_tag.
         */
        override fun getDefaultOption2(): Boolean {
            return PrefsReader.isAllFilterTag(mPref)
        }

        override fun getDefaultOption1(): Boolean {
            return PrefsReader.isExcludeFilterTag(mPref)
        }

        override fun createTagMap(): SparseIntArray {
            val indices = SparseIntArray()
            PrefsReader.loadFilterTags(mPref, indices)
            return indices
        }

        override fun onResetTags() {}
        override fun onTagsConfirmed(indices: SparseIntArray, negative: Boolean, positive: Boolean) {
            // Persists the selection as a formatted id string plus the two flags. It then
            // refreshes the parent's button colour and notifies the activity, passing the same
            // indices to both.
            val tags = TagBinder.formatTagIds(indices)
            mPref.edit().putString("filterTagIdsPref", tags).apply()
            mPref.edit().putBoolean("exclude_filter_tag", negative).apply()
            mPref.edit().putBoolean("all_filter_tag", positive).apply()
            (parentFragment as BottomActionBarFragment).updateTagFilterColor(indices)
            (activity as SelectionListener).onTagFilterChanged(indices)
        }
        override fun onAttach(context: Context) {
            super.onAttach(context)
            mPref = PreferenceManager.getDefaultSharedPreferences(context)
        }

    }
}
