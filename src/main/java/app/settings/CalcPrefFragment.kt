/*
 * Shows the tax rate, read through PrefsReader from the app's default shared preferences, as the
 * summary of the "taxRatePref" preference, and opens a TaxRateDialog when that preference is
 * clicked. The dialog is a child fragment, so it reaches the preferences through its parent.
 */
package app.settings

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.preference.Preference
import app.format.PrefsReader
import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat
import com.velbenor.R

class CalcPrefFragment : PreferenceFragmentCompat(), Preference.OnPreferenceClickListener {
    lateinit var taxRatePreference: Preference
    lateinit var prefs: SharedPreferences

    override fun onPreferenceClick(preference: Preference): Boolean {
        val key = preference.key
        return when (key) {
            "taxRatePref" -> {
                // Showing it with childFragmentManager makes this fragment the dialog's parent,
                // which TaxRateDialog depends on when it looks up prefs.
                TaxRateDialog().show(childFragmentManager, "editTax")
                true
            }
            else -> onPreferenceTreeClick(preference)
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val ctx = requireContext()
        // Opens the file the default shared preferences use, so the summary reads the same values
        // the preference screen writes.
        prefs = ctx.getSharedPreferences(android.preference.PreferenceManager.getDefaultSharedPreferencesName(ctx), Context.MODE_PRIVATE)

        setPreferencesFromResource(R.xml.calc_pref, rootKey)
        // Throws if calc_pref has no preference with this key.
        taxRatePreference = findPreference("taxRatePref")!!
        taxRatePreference.onPreferenceClickListener = this
        // Must come after prefs and taxRatePreference are set, since the summary reads both.
        updateTaxRateSummary()
    }

    fun updateTaxRateSummary() {
        // Formats with the default locale and three decimals: a stored rate of 0.0825 gives
        // "8.250%".
        taxRatePreference.summary = (String.format("%.3f", PrefsReader.getTaxRate(prefs) * 100) + "%")
    }

    class TaxRateDialog : DialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val inflater = requireActivity().layoutInflater
            val selectView = inflater.inflate(R.layout.tax_rate_dialog, null)
            val taxRateInput = selectView.findViewById<EditText>(R.id.taxRateInput)

            // requireParentFragment throws if the dialog was not shown through a fragment's
            // childFragmentManager, and the cast fails if that parent is not a CalcPrefFragment.
            val fragment = requireParentFragment() as CalcPrefFragment
            // set current rate in input view
            taxRateInput.setText(String.format("%.3f", PrefsReader.getTaxRate(fragment.prefs) * 100), null)

            // The cancel button has no listener, so it only dismisses the dialog.
            return AlertDialog.Builder(requireContext())
                    .setTitle(R.string.tax_rate)
                    .setView(selectView)
                    .setPositiveButton(android.R.string.ok,  ConfirmDialogListener(fragment, taxRateInput, 0))
                    .setNegativeButton(android.R.string.cancel, null)
                    .create()
        }
    }
}
