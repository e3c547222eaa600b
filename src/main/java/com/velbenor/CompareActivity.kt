/*
 * Shows a table comparing per-category amounts across several periods, in one currency at a time.
 * onCreate starts a CompareLoader with the intent extras. The loader delivers one SparseArray per
 * period, mapping category id to currency id to a one-element LongArray. onLoadFinished adds a
 * per-period sum under key -999, builds a total map and an average map, picks the most-used
 * currency and draws the header row. refreshTable then draws one row per category for the selected
 * currency, and the picker dialog changes that currency and redraws without reloading.
 */
package com.velbenor

import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.util.SparseArray
import android.util.SparseBooleanArray
import android.util.SparseIntArray
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.preference.PreferenceManager
import app.settings.BaseActivity
import app.settings.Category
import app.settings.CompareLoader
import app.settings.DecimalSeparator
import app.settings.SingleChoiceDialogFragment
import app.settings.SortComparator
import app.database.CurrencyRegistry
import app.format.AmountFormat
import app.format.DateStyle
import app.format.DateLayout
import app.format.PrefsReader

class CompareActivity : BaseActivity(), LoaderManager.LoaderCallbacks<Array<SparseArray<Any>>> {

    /**
     * Holds one map per period from the loader. After onLoadFinished the total map and then the
     * average map follow, and table column i shows map i.
     */
    private lateinit var dataMaps: Array<SparseArray<Any>>
    /**
     * Categories in row order, with the -999 sum row always last.
     */
    private lateinit var categories: Array<Category>
    /**
     * Period start values from the intent, formatted into the column headers; startDates[i] labels
     * dataMaps[i] for every period column.
     */
    private lateinit var startDates: IntArray
    /**
     * The currency whose amounts the table shows. Each load sets it to the most-used currency, and
     * the picker dialog changes it.
     */
    private var selectedCurrencyId: Int = 0
    /**
     * currencyIds and currencyLabels are parallel: label i names currencyIds[i], and the picker
     * returns an index into both.
     */
    private var currencyIds = IntArray(0)
    private var currencyLabels = arrayOf<String>()
    private lateinit var tableLayout: TableLayout
    /**
     * Background for every second category row, read from the theme in onCreate.
     */
    private var stripeColor = 0
    private lateinit var currencyButton: Button
    /**
     * Java callers see this getter as getPref().
     */
    @get:JvmName("getPref")
    lateinit var prefs: SharedPreferences
    private lateinit var dateFormatter: DateStyle

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Array<SparseArray<Any>>> = CompareLoader(this, args)

    override fun onLoaderReset(loader: Loader<Array<SparseArray<Any>>>) {}

    /**
     * Adds the -999 entry to the period maps it receives, so a result delivered a second time
     * already holds it; the skip below handles that case.
     */
    override fun onLoadFinished(loader: Loader<Array<SparseArray<Any>>>, result: Array<SparseArray<Any>>) {
        val monthMaps = result
        dataMaps = monthMaps

        // Build currency list from the data
        selectedCurrencyId = -1
        // Counts how many (period, category) entries use each currency. Because the test is
        // strictly greater, the first currency to reach a new highest count stays selected on a
        // tie. Example: A in 3 entries and B in 2 selects A.
        var maxCount = Int.MIN_VALUE
        val currencyCount = SparseIntArray()
        // Collect all categories and find most-used currency in one pass
        val catSet = SparseBooleanArray(monthMaps.size)
        for (monthMap in monthMaps) {
            val catMap = SparseArray<Any>()
            for (i in 0 until monthMap.size()) {
                val catId = monthMap.keyAt(i)
                // a result delivered again (the screen was recreated) holds the -999 sums already
                if (catId == -999) continue
                catSet.put(catId, true)
                @Suppress("UNCHECKED_CAST")
                val currencyTotals = monthMap.valueAt(i) as SparseArray<Any>
                for (j in 0 until currencyTotals.size()) {
                    val cId = currencyTotals.keyAt(j)
                    val count = currencyCount.get(cId, 0) + 1
                    currencyCount.put(cId, count)
                    if (count > maxCount) {
                        maxCount = count
                        selectedCurrencyId = cId
                    }
                    // Accumulate per-category totals
                    var total = catMap.get(cId) as LongArray?
                    if (total == null) {
                        // A one-element LongArray works as a mutable total, updated in place
                        // inside the SparseArray.
                        total = longArrayOf(0L)
                        catMap.put(cId, total)
                    }
                    total[0] += (currencyTotals.valueAt(j) as LongArray)[0]
                }
            }
            // Key -999 holds this period's sum over all categories per currency. The loop skips it,
            // so catSet never holds -999.
            monthMap.put(-999, catMap)
        }

        // Currency IDs and labels
        currencyIds = IntArray(currencyCount.size())
        // Labels follow SparseIntArray key order, which is ascending currency id.
        val labels = buildList<String>(currencyCount.size()) {
            for (i in 0 until currencyCount.size()) {
                val cId = currencyCount.keyAt(i)
                currencyIds[i] = cId
                add(CurrencyRegistry.sCurrency.get(cId).name)
            }
        }
        currencyLabels = labels.toTypedArray()

        // Build category list with a trailing total row (-999), sorted by SortComparator
        val totalsMap = SparseArray<Any>(catSet.size())
        // The rows are every category seen in any period, looked up in the registry, plus a
        // nameless -999 row for the per-period sum.
        val catListList = buildList<Category>(catSet.size() + 1) {
            for (i in 0 until catSet.size()) {
                add(CurrencyRegistry.sCategory.get(catSet.keyAt(i)))
            }
            add(Category(-999, ""))
        }
        val catList = catListList.toTypedArray()

        categories = catList
        if (catList.size > 1) {
            // The end index is exclusive, so only the real categories are sorted and the -999 row
            // stays last. With only the -999 row present, nothing is sorted.
            catList.sortWith(SortComparator(0), 0, catList.size - 1)
        }

        // Build totals per category and currency across all periods
        for (category in categories) {
            val catId = category.id
            @Suppress("UNCHECKED_CAST")
            var catTotals = totalsMap.get(catId) as SparseArray<Any>?
            if (catTotals == null) {
                catTotals = SparseArray()
                totalsMap.put(catId, catTotals)
            }
            for (map in monthMaps) {
                @Suppress("UNCHECKED_CAST")
                val catMap = map.get(catId) as SparseArray<Any>? ?: continue
                for (i in 0 until catMap.size()) {
                    val cId = catMap.keyAt(i)
                    var totals = catTotals[cId] as LongArray?
                    if (totals == null) {
                        totals = longArrayOf(0L)
                        catTotals.put(cId, totals)
                    }
                    totals[0] += (catMap.valueAt(i) as LongArray)[0]
                }
            }
        }

        // Per category per currency AVG
        val avgMap = SparseArray<Any>(catSet.size())
        for (i in 0 until totalsMap.size()) {
            val catId = totalsMap.keyAt(i)
            @Suppress("UNCHECKED_CAST")
            val catTotals = totalsMap.valueAt(i) as SparseArray<Any>
            @Suppress("UNCHECKED_CAST")
            var catAvg = avgMap[catId] as SparseArray<Any>?
            if (catAvg == null) {
                catAvg = SparseArray()
                avgMap.put(catId, catAvg)
            }
            for (i in 0 until catTotals.size()) {
                val cId = catTotals.keyAt(i)
                var avgTotals = catAvg[cId] as LongArray?
                if (avgTotals == null) {
                    avgTotals = longArrayOf(0L)
                    catAvg.put(cId, avgTotals)
                }
                avgTotals[0] = (catTotals.valueAt(i) as LongArray)[0] / monthMaps.size
            }
        }

        // Extend dataMaps array with summary maps
        dataMaps = (monthMaps.toList() + listOf(totalsMap, avgMap)).toTypedArray()

        // Populate header row
        val inflater = layoutInflater
        val headerRow = inflater.inflate(R.layout.table_row_bold, tableLayout, false) as TableRow
        val headerLabel = inflater.inflate(R.layout.table_cell_bold, headerRow, false) as TextView
        headerRow.addView(headerLabel)

        val dateOrder = PrefsReader.getDateOrder(prefs)
        val dateSep = PrefsReader.getDateSeparator(prefs)
        // The last two columns are labelled total and average. Every other column index needs a
        // matching startDates entry.
        for (i in dataMaps.indices) {
            val header = inflater.inflate(R.layout.table_cell_bold, null) as TextView
            if (i == dataMaps.size - 2) {
                header.setText(R.string.total)
            } else if (i == dataMaps.size - 1) {
                header.setText(R.string.avg)
            } else {
                header.text = dateFormatter.format(startDates[i], dateOrder, dateSep, StringBuilder())
            }
            headerRow.addView(header)
        }
        tableLayout.addView(headerRow)
        // The header must be in place first, because refreshTable keeps child 0 and rebuilds
        // everything after it.
        refreshTable()
    }

    /**
     * Rebuilds all category rows for selectedCurrencyId from dataMaps and categories, so
     * onLoadFinished must have run first.
     */
    private fun refreshTable() {
        val inflater = layoutInflater
        tableLayout.removeViews(1, tableLayout.childCount - 1) // preserve header
        for ((index, category) in categories.withIndex()) {
            // category row
            val catRowLayout = if (category.id == -999) R.layout.table_row_bold else R.layout.table_row
            val catRow = inflater.inflate(catRowLayout, null) as TableRow
            // every second category row gets the stripe color
            if ((index + 1) % 2 == 0) {
                catRow.setBackgroundColor(stripeColor)
            }
            val catLabel = inflater.inflate(R.layout.table_label, null) as TextView
            catLabel.text = category.name
            catRow.addView(catLabel)
            // one cell per data map: each period, then total and average
            for (dataMap in dataMaps) {
                @Suppress("UNCHECKED_CAST")
                val catData = dataMap.get(category.id) as SparseArray<Any>?
                val cell = inflater.inflate(
                    if (category.id == -999) R.layout.table_cell_bold else R.layout.table_cell,
                    null,
                ) as TextView
                cell.gravity = Gravity.END
                // When this map has no entry for the category, or none in the selected currency,
                // the cell shows "--".
                val totals = catData?.get(selectedCurrencyId) as LongArray?
                cell.text = totals?.let { entry ->
                    val currency = CurrencyRegistry.sCurrency.get(selectedCurrencyId)
                    // Currencies -102 and -101 always use one decimal. Otherwise the separator
                    // setting and showDecimal choose the format: DOT_DEC with showDecimal gives
                    // TWO_DECIMALS_DOT, and DOT_DEC without it gives NO_DECIMALS_COMMA.
                    val fmt = when {
                        currency.id == -102 || currency.id == -101 ->
                            AmountFormat.ONE_DECIMAL
                        currency.format == DecimalSeparator.DOT_DEC && currency.showDecimal ->
                            AmountFormat.TWO_DECIMALS_DOT
                        currency.format == DecimalSeparator.DOT_DEC && !currency.showDecimal ->
                            AmountFormat.NO_DECIMALS_COMMA
                        currency.format != DecimalSeparator.DOT_DEC && currency.showDecimal ->
                            AmountFormat.TWO_DECIMALS_COMMA
                        else -> AmountFormat.NO_DECIMALS_DOT
                    }
                    // The negative-sign preference is read again for every cell.
                    fmt.appendAmount(entry[0], PrefsReader.isUseNegSign(prefs), StringBuilder())
                } ?: "--"
                catRow.addView(cell)
            }
            tableLayout.addView(catRow)
            val divider = inflater.inflate(R.layout.table_divider, null)
            tableLayout.addView(divider)
        }
        // The button shows the name of the currency the table currently uses.
        currencyButton.text = CurrencyRegistry.sCurrency.get(selectedCurrencyId).name
        currencyButton.setTextColor(resources.getColor(R.color.button_text, null))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.compare)
        tableLayout = findViewById(R.id.table_layout)
        currencyButton = findViewById(R.id.sum_currency_button)

        // Extras are required: missing extras or missing start dates make onCreate throw.
        val args = intent.extras!!
        startDates = args.getIntArray("start_dates")!!
        // The layout type from the intent decides how the column headers render period starts.
        dateFormatter = when (args.getSerializable("date_formatter_type") as DateLayout) {
            DateLayout.TYPE_YEAR -> DateStyle.yearStyle
            DateLayout.TYPE_MONTH_LONG_YEAR -> DateStyle.monthYearStyle
            DateLayout.TYPE_DAY_MONTH_LONG_YEAR -> DateStyle.dayMonthYearStyle
        }
        prefs = PreferenceManager.getDefaultSharedPreferences(this)
        val typedValue = TypedValue()
        var attrs = intArrayOf(R.attr.backgroundColorOdd)
        obtainStyledAttributes(typedValue.data, attrs).also { array ->
            stripeColor = array.getColor(0, Color.WHITE)
            array.recycle()
        }

        // The extras become the loader's arguments, and forceLoad starts the load at once. When
        // the screen is recreated, the existing loader with id 1 can deliver its earlier result
        // again.
        LoaderManager.getInstance(this).initLoader(1, args, this).forceLoad()
    }

    override fun onBackPressed() {
        // The slide animation applies to the transition as the activity finishes.
        super.onBackPressed()
        @Suppress("DEPRECATION")
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    /**
     * Click handler for the currency button; it opens the picker dialog.
     */
    fun onCurrencyButtonClicked(view: View) {
        CurrencyPickerDialog().show(supportFragmentManager, "currencyDialog")
    }

    /**
     * Casts its host to CompareActivity and reads fields that are set in onLoadFinished; before
     * that it offers no currency.
     */
    class CurrencyPickerDialog : SingleChoiceDialogFragment() {
        override fun getSelectedValue(): Int =
            (activity as CompareActivity).selectedCurrencyId
        override fun getValues(): IntArray =
            (activity as CompareActivity).currencyIds
        override fun getItems(): Array<CharSequence> =
            (activity as CompareActivity).currencyLabels.map { it as CharSequence }.toTypedArray()
        /**
         * Stores the chosen currency and redraws the table from the data already loaded; nothing
         * is reloaded.
         */
        override fun onItemSelected(i: Int) {
            val activity = activity as CompareActivity
            activity.selectedCurrencyId = activity.currencyIds[i]
            activity.refreshTable()
        }
    }
}
