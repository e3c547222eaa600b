/*
 * Builds a dialog for editing a recurring series: start and optional end date, frequency, interval
 * and weekday. Subclasses supply the initial state, date formatting preferences and what happens
 * on OK or Cancel. onCreateDialog first loads state into the fields, then wires the pickers and
 * buttons to this class as their listener. Each later edit updates a field and refreshes only the
 * views that depend on it. Two nested date-picker fragments are shown as children, reach back
 * through parentFragment, and keep the start date on or before the end date.
 */
package app.settings

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.DatePicker
import android.widget.NumberPicker
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.velbenor.R
import app.format.AmountFormatUtils
import app.format.DateOrder
import app.format.RecurrenceFrequency
import app.format.ViewFormatter
import java.text.DateFormatSymbols
import java.util.Calendar
import java.util.GregorianCalendar

/**
 * One object serves as the listener for the dialog buttons, the three pickers and both date
 * buttons, and tells the sources apart by `which`, picker identity or view id.
 */
abstract class SeriesDialog : DialogFragment(), DialogInterface.OnClickListener,
    NumberPicker.OnValueChangeListener, View.OnClickListener, View.OnLongClickListener {

    lateinit var seriesStartDate: GregorianCalendar
    /**
     * Null means the series has no end date. It is shown as the no-end text and passed to
     * saveSeries as null.
     */
    var seriesEndDate: GregorianCalendar? = null
    lateinit var frequency: RecurrenceFrequency
    /**
     * Kept between 1 and 30 by intervalPicker. A value of 1 selects the short frequency labels.
     */
    var interval = 1
    /**
     * Holds a Calendar weekday constant, 1 for Sunday through 7 for Saturday, matching
     * dayOfWeekPicker's range.
     */
    var dayOfWeek = 0

    lateinit var startDateButton: Button
    lateinit var endDateButton: Button

    lateinit var intervalPicker: NumberPicker
    lateinit var freqPicker: NumberPicker
    lateinit var dayOfWeekPicker: NumberPicker
    lateinit var dayOfMonthTextView: TextView
    lateinit var dayRow: View

    private lateinit var dateFormatPref: DateOrder
    private var separator = '/'

    /**
     * Filled on first use by updateFreqLabels and reused after that, so each label set is read
     * from resources only once.
     */
    var freqLabelsShort: Array<String>? = null
    var freqLabelsLong: Array<String>? = null

    abstract fun getDefaultDate(): GregorianCalendar

    abstract fun getDateFormatPref(): DateOrder

    abstract fun getSeparator(): Char

    abstract fun getSeriesState(): Series?

    abstract fun saveSeries(
        seriesStartDate: GregorianCalendar, seriesEndDate: GregorianCalendar?,
        frequency: RecurrenceFrequency, interval: Int, dayOfWeek: Int
    )

    abstract fun onCancelSelected()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The subclass getters are read here, before any view is built, because the update methods
        // below depend on dateFormatPref and separator.
        val seriesState = getSeriesState()
        val defaultDate = getDefaultDate()
        dateFormatPref = getDateFormatPref()
        separator = getSeparator()

        @SuppressLint("InflateParams")
        val v = requireActivity().layoutInflater.inflate(R.layout.recurrence_entry, null)

        val today = AmountFormatUtils.today()

        if (seriesState == null) {
            seriesStartDate = AmountFormatUtils.today()
            // Only year, month and day are copied from the default date onto today's calendar, so
            // the time of day comes from AmountFormatUtils.today().
            seriesStartDate[defaultDate[Calendar.YEAR], defaultDate[Calendar.MONTH]] =
                defaultDate[Calendar.DAY_OF_MONTH]
            seriesEndDate = null
            frequency = RecurrenceFrequency.FREQ_WEEKLY
            interval = 1
            dayOfWeek = today[Calendar.DAY_OF_WEEK]
        } else {
            seriesState.run {
                // dates are packed as (year << 9) | (month << 5) | day
                seriesStartDate = GregorianCalendar(
                    startDate shr 9 and 0xfff,
                    startDate shr 5 and 0xf,
                    startDate and 0x1f
                )
                // A stored end date of 0 means the series has no end.
                seriesEndDate = if (endDate == 0) null else GregorianCalendar(
                    endDate shr 9 and 0xfff,
                    endDate shr 5 and 0xf,
                    endDate and 0x1f
                )
                this@SeriesDialog.frequency = frequency
                this@SeriesDialog.interval = interval
                // The stored day is treated as a weekday only for weekly series. Other frequencies
                // start the weekday picker at today's weekday.
                dayOfWeek = if (frequency == RecurrenceFrequency.FREQ_WEEKLY) day
                else today[Calendar.DAY_OF_WEEK]
            }
        }

        startDateButton = v.findViewById(R.id.start_date)
        endDateButton = v.findViewById(R.id.end_date)
        intervalPicker = v.findViewById(R.id.interval)
        freqPicker = v.findViewById(R.id.frequency)
        dayOfWeekPicker = v.findViewById(R.id.day)
        dayOfMonthTextView = v.findViewById(R.id.day_of_month)
        dayRow = v.findViewById(R.id.day_row)

        // Ranges are set before the value assignments further down, because NumberPicker clamps
        // any value that falls outside its current range.
        with(intervalPicker) {
            setOnLongPressUpdateInterval(100)
            minValue = 1
            maxValue = 30
            wrapSelectorWheel = false
            setOnValueChangedListener(this@SeriesDialog)
        }
        with(freqPicker) {
            setOnLongPressUpdateInterval(100)
            minValue = 1
            maxValue = 3
            wrapSelectorWheel = false
            setOnValueChangedListener(this@SeriesDialog)
        }
        with(dayOfWeekPicker) {
            setOnLongPressUpdateInterval(100)
            wrapSelectorWheel = false
            setOnValueChangedListener(this@SeriesDialog)
            // The weekdays array leaves index 0 empty and puts Sunday at 1. Dropping that slot
            // lines the 7 names up with picker values 1 to 7.
            val sdays = DateFormatSymbols.getInstance().weekdays
            displayedValues = sdays.copyOfRange(1, sdays.size)
            minValue = 1
            maxValue = 7
        }

        with(startDateButton) {
            setOnClickListener(this@SeriesDialog)
            setOnLongClickListener(this@SeriesDialog)
        }

        with(endDateButton) {
            setOnClickListener(this@SeriesDialog)
            setOnLongClickListener(this@SeriesDialog)
        }

        // frequency.periodCode must fall within the picker's 1 to 3 range. onValueChange maps each
        // value back to the frequency with that code.
        freqPicker.value = frequency.periodCode
        intervalPicker.value = interval
        dayOfWeekPicker.value = dayOfWeek

        // Monthly series repeat on the start date's day of the month, so this label follows every
        // change to the start date.
        dayOfMonthTextView.text =
            resources.getString(
                R.string.series_day_of_month,
                seriesStartDate[Calendar.DAY_OF_MONTH]
            )

        // These calls set up the labels and visibility for the loaded state. Later changes go
        // through the listeners.
        updateFreqLabels()
        updateDayRow()
        updateStartDateText()
        updateEndDateText()

        return AlertDialog.Builder(context)
            .setTitle(R.string.enter_recurrence)
            .setView(v)
            .setPositiveButton(R.string.ok, this)
            .setNegativeButton(R.string.cancel, this)
            .create()
    }

    /**
     * The daily case uses INVISIBLE rather than GONE, so the row keeps its space and the layout
     * does not jump when the frequency changes. For weekly and monthly series, only one of the
     * weekday picker and the day-of-month label is shown.
     */
    fun updateDayRow() {
        when (frequency) {
            RecurrenceFrequency.FREQ_DAILY -> dayRow.visibility = View.INVISIBLE
            RecurrenceFrequency.FREQ_WEEKLY -> {
                dayRow.visibility = View.VISIBLE
                dayOfWeekPicker.visibility = View.VISIBLE
                dayOfMonthTextView.visibility = View.GONE
            }
            RecurrenceFrequency.FREQ_MONTHLY -> {
                dayRow.visibility = View.VISIBLE
                dayOfWeekPicker.visibility = View.INVISIBLE
                dayOfMonthTextView.visibility = View.VISIBLE
            }
        }
    }

    /**
     * On OK, the current field values are passed to saveSeries, including a weekday that only
     * weekly series use.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (which) {
            DialogInterface.BUTTON_NEGATIVE -> onCancelSelected()
            DialogInterface.BUTTON_POSITIVE -> saveSeries(
                seriesStartDate, seriesEndDate,
                frequency, interval, dayOfWeek
            )
        }
    }

    /**
     * Long-press works as a reset and returns true to consume the event, so the tap handler does
     * not also open a date picker.
     */
    override fun onLongClick(v: View) =
        when (v.id) {
            R.id.end_date -> {
                seriesEndDate = null
                updateEndDateText()
                true
            }
            R.id.start_date -> {
                // reset to today at midnight
                val calendar = GregorianCalendar()
                calendar.set(
                    calendar[Calendar.YEAR], calendar[Calendar.MONTH],
                    calendar[Calendar.DAY_OF_MONTH], 0, 0, 0
                )
                calendar[Calendar.MILLISECOND] = 0
                seriesStartDate = calendar
                // as in the start date picker, an earlier end is pulled up to the new start
                if (seriesStartDate.after(seriesEndDate)) {
                    // A copy is stored so the two fields never share one object. Otherwise, later
                    // in-place edits to one date would also move the other.
                    seriesEndDate = calendar.clone() as GregorianCalendar
                    updateEndDateText()
                }
                updateStartDateText()
                dayOfMonthTextView.text = resources.getString(R.string.series_day_of_month, seriesStartDate[Calendar.DAY_OF_MONTH])
                true
            }
            else -> false
        }

    override fun onValueChange(picker: NumberPicker, oldVal: Int, newVal: Int) {
        when (picker) {
            freqPicker -> {
                // first throws if no frequency has this period code. The picker's 1 to 3 range
                // must stay in step with the period codes.
                frequency = RecurrenceFrequency.values().first { it.periodCode == newVal }
                updateDayRow()
            }
            intervalPicker -> {
                interval = newVal
                // Changing the interval only swaps the frequency labels, for example to the forms
                // used when the interval is above 1. The stored frequency stays the same.
                updateFreqLabels()
            }
            dayOfWeekPicker -> dayOfWeek = newVal
        }
    }

    fun updateFreqLabels() {
        when {
            interval == 1 -> {
                // The short and long arrays both list daily, weekly and monthly in that order,
                // matching picker values 1 to 3.
                if (freqLabelsShort == null) freqLabelsShort = arrayOf(
                    getString(R.string.series_daily),
                    getString(R.string.series_weekly),
                    getString(R.string.series_monthly)
                )
                freqPicker.displayedValues = freqLabelsShort
            }
            else -> {
                if (freqLabelsLong == null) freqLabelsLong = arrayOf(
                    getString(R.string.series_daily_1),
                    getString(R.string.series_weekly_1),
                    getString(R.string.series_monthly_1)
                )
                freqPicker.displayedValues = freqLabelsLong
            }
        }
    }

    fun updateEndDateText() {
        val endDate = seriesEndDate
        val now = GregorianCalendar()
        val text = when {
            endDate == null -> getText(R.string.series_no_end_date)
            // "Today" is decided by comparing day, month and year with the current clock, so the
            // time of day is ignored.
            now[Calendar.DAY_OF_MONTH] == endDate[Calendar.DAY_OF_MONTH] &&
                    now[Calendar.MONTH] == endDate[Calendar.MONTH] &&
                    now[Calendar.YEAR] == endDate[Calendar.YEAR] -> getText(R.string.today)
            else -> ViewFormatter.formatDate(
                endDate[Calendar.DAY_OF_MONTH] or
                        (endDate[Calendar.YEAR] shl 9 or (endDate[Calendar.MONTH] shl 5)),
                dateFormatPref, separator
            )
        }
        endDateButton.text = text
    }

    /**
     * Unlike the end date, the start date is never null, so there is no no-end branch.
     */
    fun updateStartDateText() {
        val startDate = seriesStartDate
        val now = GregorianCalendar()
        val text = when {
            now[Calendar.DAY_OF_MONTH] == startDate[Calendar.DAY_OF_MONTH] &&
                    now[Calendar.MONTH] == startDate[Calendar.MONTH] &&
                    now[Calendar.YEAR] == startDate[Calendar.YEAR] -> getText(R.string.today)
            else -> ViewFormatter.formatDate(
                seriesStartDate[Calendar.YEAR] shl 9 or (seriesStartDate[Calendar.MONTH] shl 5) or
                        seriesStartDate[Calendar.DAY_OF_MONTH],
                dateFormatPref, separator
            )
        }
        startDateButton.text = text
    }

    override fun onClick(v: View) {
        // the date pickers are child fragments so they can reach this dialog as parentFragment
        when (v.id) {
            // The fixed tags let the fragment manager find each picker again by name.
            R.id.end_date -> SeriesEndDateDialog().show(
                childFragmentManager,
                "series_end_date_dialog"
            )
            R.id.start_date -> SeriesStartDateDialog().show(
                childFragmentManager,
                "series_start_date_dialog"
            )
        }
    }

    class SeriesStartDateDialog : DatePickerFragment() {
        /**
         * Returns the dialog's own calendar object rather than a copy.
         */
        override fun getCalendar() =
            (parentFragment as SeriesDialog).let {
                it.seriesStartDate
            }

        override fun isCalendarViewShown() = true

        /**
         * The start date is changed in place. If it now falls after the end date, the end date is
         * moved to the same day. The null check inside after() means the !! below only runs when
         * an end date exists.
         */
        override fun onDateSet(view: DatePicker, year: Int, month: Int, day: Int) {
            (parentFragment as SeriesDialog).let { dlg ->
                dlg.seriesStartDate.set(year, month, day)
                if (dlg.seriesStartDate.after(dlg.seriesEndDate)) {
                    dlg.seriesEndDate!![
                        dlg.seriesStartDate[Calendar.YEAR],
                        dlg.seriesStartDate[Calendar.MONTH]] =
                        dlg.seriesStartDate[Calendar.DAY_OF_MONTH]
                    dlg.updateEndDateText()
                }
                dlg.updateStartDateText()
                dlg.dayOfMonthTextView.text =
                    dlg.resources.getString(
                        R.string.series_day_of_month,
                        dlg.seriesStartDate[Calendar.DAY_OF_MONTH]
                    )
            }
        }

    }

    class SeriesEndDateDialog : DatePickerFragment() {
        /**
         * With no end date, the picker opens on today at midnight. This calendar is not stored
         * until a date is actually picked.
         */
        override fun getCalendar() =
            (parentFragment as SeriesDialog).let {
                it.seriesEndDate ?: GregorianCalendar().apply {
                    set(get(Calendar.YEAR), get(Calendar.MONTH), get(Calendar.DAY_OF_MONTH), 0, 0, 0)
                    set(Calendar.MILLISECOND, 0)
                }
            }

        override fun isCalendarViewShown() = true

        override fun onDateSet(view: DatePicker, year: Int, month: Int, day: Int) {
            (parentFragment as SeriesDialog).let { dlg ->
                if (dlg.seriesEndDate == null) {
                    val calendar = GregorianCalendar()
                    calendar.set(
                        calendar[Calendar.YEAR], calendar[Calendar.MONTH],
                        calendar[Calendar.DAY_OF_MONTH], 0, 0, 0
                    )
                    calendar[Calendar.MILLISECOND] = 0
                    dlg.seriesEndDate = calendar
                }
                dlg.seriesEndDate!!.set(year, month, day)
                // This mirrors the start picker: an end date picked before the start pulls the
                // start back to it. Because the start date changed, the day-of-month label must
                // also be refreshed.
                if (dlg.seriesStartDate.after(dlg.seriesEndDate)) {
                    dlg.seriesStartDate[
                        dlg.seriesEndDate!![Calendar.YEAR],
                        dlg.seriesEndDate!![Calendar.MONTH]] =
                        dlg.seriesEndDate!![Calendar.DAY_OF_MONTH]
                    dlg.updateStartDateText()
                    dlg.dayOfMonthTextView.text =
                        dlg.resources.getString(R.string.series_day_of_month, dlg.seriesStartDate[Calendar.DAY_OF_MONTH])
                }
                dlg.updateEndDateText()
            }
        }
    }
}
