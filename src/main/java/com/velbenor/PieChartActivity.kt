/*
 * Shows a pie chart of per-category amounts in one chosen currency, decoded from a flat long array
 * in the launching intent. onCreate decodes records into a sparse map from category id to currency
 * id to amount, marks every category as checked, and picks the currency present in the most
 * categories as the default. updateChart turns each checked category holding the selected currency
 * into a slice and refreshes the two buttons. CategoryDialog edits checkedCategories in place and
 * redraws on OK, while CurrencyDialog switches selectedCurrency; both cast their host, so they
 * rely on being shown from a PieChartActivity.
 */
package com.velbenor

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.util.SparseArray
import android.util.SparseIntArray
import android.view.View
import android.widget.Button

import androidx.core.content.edit
import androidx.fragment.app.DialogFragment

import app.database.CurrencyRegistry.sCategory
import app.database.CurrencyRegistry.sCurrency
import android.preference.PreferenceManager.getDefaultSharedPreferencesName
import app.format.PrefsReader.isUseNegSign
import com.velbenor.views.PieChartView
import app.chart.PieSlice
import app.settings.BaseActivity
import app.settings.SingleChoiceDialogFragment

import kotlin.math.abs

class PieChartActivity : BaseActivity() {
	private var selectedCurrency = 0
	var showPercent = false
	private lateinit var togglePercentButton: Button
	private lateinit var currencyButton: Button
	private lateinit var subtotals: SparseArray<SparseArray<LongArray>>
	lateinit var checkedCategories: BooleanArray
	private lateinit var prefs: SharedPreferences
	private lateinit var currencyLabels: Array<String>
	private lateinit var currencyIds: IntArray

	fun updateChart() {
		val v = findViewById<PieChartView>(R.id.pie_chart)
		// The local copy shadows the field; later lines use this.selectedCurrency to reach the
		// field explicitly.
		val selectedCurrency = selectedCurrency
		val values = kotlin.collections.ArrayList<PieSlice>()
		for (i in 0 until subtotals.size()) {
			// checkedCategories is indexed by position in subtotals, not by category id, so both
			// must keep the same size and order.
			if (checkedCategories[i]) {
				with(subtotals.valueAt(i)) {
					for (j in 0 until size()) {
						if (keyAt(j) == selectedCurrency) {
							val category = sCategory[subtotals.keyAt(i)]!!.name
							// Slices take the absolute amount, so -250 and 250 give the same slice
							// size.
							val amount = abs(valueAt(j)[0])
							values.add(PieSlice(category, amount))
							break
						}
					}
				}
			}
		}
		// The percent flag defaults to true when it has never been stored.
		v.displayView(values, prefs.getBoolean("pieChartPercentToggle", true),
			sCurrency[this.selectedCurrency]!!, isUseNegSign(prefs))
		// The label shows "%" in percent mode and "#" otherwise, read from the same preference as
		// the chart.
		togglePercentButton.text = if (this.prefs.getBoolean("pieChartPercentToggle", true)) "%" else "#"
		currencyButton.text = sCurrency[this.selectedCurrency]!!.name
	}

	@Suppress("DEPRECATION")
	public override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_pie_chart)

		// Get graph data
		val extras = intent.extras!!
		title = extras.getCharSequence("title")!!
		val data = extras.getLongArray("data")!!
		val map = SparseArray<SparseArray<LongArray>>()
		run {
			// Each record: category id, entry count, then (currency id, amount) pairs
			var i = 0
			var d: Int
			var s: Int
			var p: Int
			var q: Long
			var x: SparseArray<LongArray>
			// For example, data [7, 1, 2, 500] decodes to category 7 holding currency 2 with 500.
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
		subtotals = map

		// Initialize global vars
		prefs = getSharedPreferences(getDefaultSharedPreferencesName(this), Context.MODE_PRIVATE)
		showPercent = true
		togglePercentButton = findViewById(R.id.togglePercentButton)
		currencyButton = findViewById(R.id.currencyButton)
		// Every category starts checked, one flag per subtotals entry.
		checkedCategories = BooleanArray(subtotals.size()){true}

		// Create list of currencies
		val d = SparseIntArray(); var freq = -1
		selectedCurrency = -1
		for (i in 0 until subtotals.size()) {
			with(subtotals.valueAt(i)) {
				for (j in 0 until size()) {
					val q = keyAt(j)
					val y = d.get(q, 0) + 1
					d.put(q, y)
					// Ties keep the currency that first reached the highest count, since only a
					// strictly larger count replaces it.
					if (y > freq) {
						selectedCurrency = q
						freq = y
					}
				}
			}
		}
		// Currencies come out in ascending id order, with labels parallel to ids for
		// CurrencyDialog.
		currencyIds = IntArray(d.size()); currencyLabels = Array(d.size()) {""}
		for (i in 0 until d.size()) {
			val q = d.keyAt(i)
			currencyIds[i] = q
			currencyLabels[i] = sCurrency[q]!!.name
		}

		updateChart()
		if (currencyIds.size > 1) currencyButton.setTextColor(resources.getColor(R.color.color_button_norm, null))
	}

	fun onTogglePercentButtonClicked(view: View?) {
		// Flips the stored flag; updateChart reads it back to redraw and relabel.
		prefs.edit { putBoolean("pieChartPercentToggle", !prefs.getBoolean("pieChartPercentToggle", true)) }
		updateChart()
	}

	override fun onBackPressed() {
		super.onBackPressed()
		overridePendingTransition(R.anim.fade_slide_down_in, R.anim.fade_down_out)
	}

	fun onChooseCategoryButtonClicked(v: View?) {
		CategoryDialog().show(supportFragmentManager, "categoryDialog")
	}

	fun onCurrencyFilterButtonClicked(v: View?) {
		CurrencyDialog().show(supportFragmentManager, "currencyDialog")
	}

	class CategoryDialog : DialogFragment() {
		override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
			val act = activity as PieChartActivity
			with (act) {
				val nc = subtotals.size()
				val categories = Array<CharSequence>(nc){ "" }
				for (i in 0 until nc) categories[i] = sCategory[subtotals.keyAt(i)]!!.name
				// The activity's own checkedCategories array is given to the list, so user taps
				// land in it directly and OK only has to redraw; with cancelling off, the dialog
				// closes only through its buttons.
				val dialog = AlertDialog.Builder(this).setTitle(R.string.center_title_string)
					.setMultiChoiceItems(categories, act.checkedCategories) { _, _, _ -> }
					.setPositiveButton(android.R.string.ok) { _, _ -> act.updateChart() }
					.setNeutralButton(R.string.select_all, null).setCancelable(false).create()
				// Setting the click listener after the dialog is shown replaces the default
				// handler, so the select-all button no longer dismisses the dialog.
				dialog.setOnShowListener { shown ->
					val d = shown as AlertDialog
					val button: Button = d.getButton(AlertDialog.BUTTON_NEUTRAL)
					// Toggle all items; checks set from code are not written back by the list, so store them too
					button.setOnClickListener {
						// Unchecks everything when all items are checked, otherwise checks all:
						// with 3 of 5 checked, all 5 become checked.
						val checked: Boolean = !(d.listView.checkedItemCount == d.listView.count)
						for (i in 0 until d.listView.count) {
							d.listView.setItemChecked(i, checked)
							act.checkedCategories[i] = checked
						}
					}
				}
				return dialog
			}
		}
	}

	class CurrencyDialog : SingleChoiceDialogFragment() {
		override fun getSelectedValue(): Int {
			return (activity as PieChartActivity).selectedCurrency
		}

		override fun getValues(): IntArray {
			return (activity as PieChartActivity).currencyIds
		}

		override fun getItems(): Array<CharSequence> {
			return (activity as PieChartActivity).currencyLabels.map { it as CharSequence }.toTypedArray()
		}

		override fun onItemSelected(index: Int) {
			val act = activity as PieChartActivity
			// The index refers to currencyIds, parallel to the labels from getItems.
			act.selectedCurrency = act.currencyIds[index]
			act.updateChart()
		}
	}
}
