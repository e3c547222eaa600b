/*
 * Shows a line graph of amounts for one currency at a time, built from a flat long array passed in
 * the launching intent. onCreate decodes that array into a sparse map from record key to currency
 * id to amount, sorts the keys, and picks as the default the currency found in the most records.
 * updateGraph collects one point per key for the selected currency and pushes the formatting
 * preferences into the graph view. CurrencyDialog reads and writes the activity's fields directly,
 * so it only works while hosted by a LineGraphActivity.
 */
package com.velbenor

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.SparseArray
import android.util.SparseIntArray
import android.view.View
import android.widget.Button
import android.widget.ImageButton

import androidx.core.content.edit

import app.database.CurrencyRegistry.sCurrency
import android.preference.PreferenceManager.getDefaultSharedPreferencesName
import app.format.CurrencyFormatter
import app.format.DateLayout
import app.format.PrefsReader.getDateOrder
import app.format.PrefsReader.getDateSeparator
import app.format.PrefsReader.isShowCurrencyAfterAmount
import app.format.PrefsReader.isUseNegSign
import app.format.DateStyle
import app.settings.BaseActivity
import app.settings.GraphValue
import app.settings.SingleChoiceDialogFragment

class LineGraphActivity : BaseActivity() {
	private lateinit var graphView: LineGraphView
	private lateinit var smoothedButton: ImageButton
	private var selectedCurrency = 0
	private lateinit var prefs: SharedPreferences
	private lateinit var dataKeys: IntArray
	private lateinit var dataMap: SparseArray<SparseArray<LongArray>>
	private lateinit var dateFormatterType: DateLayout
	private lateinit var currencyLabels: Array<String>
	private lateinit var currencyIds: IntArray

	@SuppressLint("SetTextI18n")
	private fun updateGraph() {
		// Keys with no entry for the selected currency add no point, so the list can be shorter
		// than dataKeys; points follow the sorted key order.
		val dataList = kotlin.collections.ArrayList<GraphValue>()
		for (key in dataKeys) {
			val d = dataMap.get(key)
			for (j in 0 until d.size()) {
				if (d.keyAt(j) == selectedCurrency) {
					// Only the first element of each stored LongArray is used as the amount.
					dataList.add(GraphValue(key, d.valueAt(j)[0]))
					break
				}
			}
		}
		graphView.setGraphValues(dataList)
		graphView.setCurrency(sCurrency[selectedCurrency])
		graphView.setDateFormatPref(getDateOrder(prefs))
		graphView.setDateSeparatorPref(getDateSeparator(prefs))
		graphView.setCurrencyFormatter(
			if (isShowCurrencyAfterAmount(prefs)) CurrencyFormatter.suffixStyle
			else CurrencyFormatter.prefixStyle
		)
		// The when has no else branch and covers each DateLayout value, so a new layout value
		// needs a branch here.
		graphView.setDateFormatter(
			when (dateFormatterType) {
				DateLayout.TYPE_DAY_MONTH_LONG_YEAR -> DateStyle.dayMonthYearStyle
				DateLayout.TYPE_YEAR -> DateStyle.yearStyle
				DateLayout.TYPE_MONTH_LONG_YEAR -> DateStyle.monthYearStyle
			}
		)
		graphView.setUseNegSign(isUseNegSign(prefs))
		val b = findViewById<Button>(R.id.currencyButton)
		b.text = sCurrency[selectedCurrency]!!.name
		// The currency button gets the normal button colour only when there is more than one
		// currency to choose from.
		if (currencyIds.size > 1) b.setTextColor(b.resources.getColor(R.color.color_button_norm, null))
		updateSmoothedButton()
	}

	private fun updateSmoothedButton() {
		// The icon follows the stored flag, so it has to be refreshed after every toggle.
		smoothedButton.setImageResource(if (prefs.getBoolean("smoothed_graph", false))
			R.drawable.ic_baseline_stairs_24 else R.drawable.ic_baseline_ssid_chart_24)
	}

	@Suppress("DEPRECATION")
	public override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_line_graph)

		// Get graph data
		val extras = intent.extras!!
		title = extras.getCharSequence("title")!!
		dateFormatterType = extras.getSerializable("date_formatter_type") as DateLayout
		val data = extras.getLongArray("data")!!
		val map = SparseArray<SparseArray<LongArray>>()
		run {
			// Each record: key, entry count, then (currency id, amount) pairs
			var i = 0
			var d: Int
			var s: Int
			var p: Int
			var q: Long
			var x: SparseArray<LongArray>
			// For example, data [5, 2, 1, 100, 3, -40] decodes to key 5 holding currency 1 with
			// 100 and currency 3 with -40.
			while (i < data.size) {
				d = data[i++].toInt()
				s = data[i++].toInt()
				x = SparseArray()
				for (j in 0 until s) {
					p = data[i++].toInt()
					q = data[i++]
					x.append(p, longArrayOf(q))
				}
				map.append(d, x)
			}
		}
		dataMap = map
		dataKeys = IntArray(map.size()) {i -> map.keyAt(i)}
		// Sorting makes the graph run in ascending key order whatever order the records arrived
		// in.
		dataKeys.sort()

		// Initialize views
		prefs = getSharedPreferences(getDefaultSharedPreferencesName(this), Context.MODE_PRIVATE)
		graphView = findViewById(R.id.graph)
		smoothedButton = findViewById(R.id.smoothedButton)

		// Create list of currencies
		val d = SparseIntArray(); var freq = -1
		// Stays -1 if no record has any currency entries.
		selectedCurrency = -1
		for (x in dataKeys) {
			val p = dataMap.get(x)
			for (i in 0 until p.size()) {
				val q = p.keyAt(i)
				val y = d.get(q, 0) + 1
				d.put(q, y)
				// The strict comparison keeps the earlier winner on ties: if currencies 1 and 2
				// both appear in records A and B, currency 1 reaches each count first and is
				// selected.
				if (y > freq) {
					selectedCurrency = q
					freq = y
				}
			}
		}
		// SparseIntArray keys are kept ascending, so the dialog lists currencies by ascending id,
		// with labels parallel to ids.
		currencyIds = IntArray(d.size()); currencyLabels = Array(d.size()) {""}
		for (i in 0 until d.size()) {
			val q = d.keyAt(i)
			currencyIds[i] = q
			currencyLabels[i] = sCurrency[q]!!.name
		}

		// A negative stored viewSign starts the graph reversed; later toggles only change the
		// view, not the preference.
		graphView.setReverse(prefs.getInt("viewSign", 0) < 0)
		updateGraph()
	}

	fun onReverseButtonClicked(view: View?) {
		graphView.reverse = !graphView.reverse
		graphView.invalidate()
	}

	fun onSmoothedButtonClicked(view: View?) {
		// edit applies the change to the in-memory preferences at once, so the read on the next
		// line already sees the flipped value.
		prefs.edit {
			putBoolean("smoothed_graph", !prefs.getBoolean("smoothed_graph", false))
		}
		graphView.setSmoothedGraph(prefs.getBoolean("smoothed_graph", false))
		graphView.invalidate()
		updateSmoothedButton()
	}

	override fun onStart() {
		super.onStart()
		// Reapplied here so the graph matches the stored flag each time the activity becomes
		// visible.
		graphView.setSmoothedGraph(prefs.getBoolean("smoothed_graph", false))
		graphView.invalidate()
	}

	override fun onBackPressed() {
		super.onBackPressed()
		overridePendingTransition(R.anim.fade_slide_down_in, R.anim.fade_down_out)
	}

	fun onCurrencyFilterButtonClicked(v: View?) {
		CurrencyDialog().show(supportFragmentManager, "currencyDialog")
	}

	fun onSettingsButtonClicked(v: View?) {
		startActivity(Intent(this, LineGraphPrefActivity::class.java))
	}

	class CurrencyDialog : SingleChoiceDialogFragment() {
		override fun getSelectedValue(): Int {
			return (activity as LineGraphActivity).selectedCurrency
		}

		override fun getValues(): IntArray {
			return (activity as LineGraphActivity).currencyIds
		}

		override fun getItems(): Array<CharSequence> {
			return (activity as LineGraphActivity).currencyLabels.map { it as CharSequence }.toTypedArray()
		}

		override fun onItemSelected(index: Int) {
			val act = activity as LineGraphActivity
			// The index refers to currencyIds, which is parallel to the labels returned by
			// getItems.
			act.selectedCurrency = act.currencyIds[index]
			act.updateGraph()
			// updateGraph does not redraw by itself, so the view is invalidated here.
			act.graphView.invalidate()
		}
	}
}
