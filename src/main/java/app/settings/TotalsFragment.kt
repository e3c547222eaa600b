/*
 * Shows transaction rows from a loader, a total text summed separately for each currency, and one
 * or two action buttons whose clicks go to the hosting activity. The loader is restarted with the
 * fragment's arguments on every start. Each result is swapped into the list adapter and also
 * walked once to build the totals. The adapter must exist before any loader callback or
 * onDestroyView touches it.
 */
package app.settings

import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.loader.app.LoaderManager
import app.async.JobCallback
import app.database.CurrencyRegistry
import app.format.AmountFormatUtils
import app.format.PrefsReader
import androidx.loader.content.Loader
import com.velbenor.R

class TotalsFragment : Fragment(), JobCallback, View.OnClickListener {
    lateinit var mTotalTextView: TextView
    lateinit var mListAdapter: TotalsAdapter
    lateinit var mPref: SharedPreferences

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_tab_totals, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching the cursor when the view goes lets the adapter release it.
        mListAdapter.changeCursor(null)
    }

    override fun onStart() {
        super.onStart()
        // restartLoader discards earlier results, so every return to the screen reloads the rows.
        LoaderManager.getInstance(this).restartLoader(0, arguments, this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<Button>(R.id.button1).setOnClickListener(this)
        mTotalTextView = view.findViewById<View>(R.id.transaction_total) as TextView
        mListAdapter = TotalsAdapter(requireActivity(), mPref)
        val listView = view.findViewById<View>(R.id.list) as ListView
        listView.adapter = mListAdapter
        listView.setEmptyView(view.findViewById(R.id.list_empty))
        // An id of 0 keeps the layout's own label. requireArguments throws if the fragment was
        // created without arguments.
        var resId = requireArguments().getInt("actionBarTextId")
        if (resId != 0) {
            (view.findViewById<View>(R.id.button1) as Button).setText(resId)
        }
        resId = requireArguments().getInt("actionBar2TextId")
        if (resId != 0) {
            // A second label inflates this stub into another button wired to the same click
            // handler, and also inflates a further stub.
            val vs = view.findViewById<View>(R.id.stub2) as ViewStub
            val b = vs.inflate() as Button
            b.setText(resId)
            b.setOnClickListener(this)
            (view.findViewById<View>(R.id.stub3) as ViewStub).inflate()
        }
    }

    override fun onReset(loader: Loader<Any>) {
        mListAdapter.changeCursor(null)
    }

    /**
     * Rows are summed by currency id into one-element LongArrays. For example, rows of 500 and 250
     * in currency 1 and 100 in currency 2 give {1: [750], 2: [100]}.
     */
    override fun onResult(loader: Loader<Any>, data: Any) {
        val cursor = data as Cursor
        mListAdapter.swapCursor(cursor)
        val amounts = SparseArray<LongArray?>()
        // rewind so the loop below visits every row
        cursor.moveToPosition(-1)
        val amountColumn = cursor.getColumnIndex("amount")
        val currencyIdColumn = cursor.getColumnIndex(
                "currency_id")
        while (cursor.moveToNext()) {
            // The row's currency_id is resolved through the registry. An id with no entry there
            // makes this cast fail.
            val id = (CurrencyRegistry.sCurrency.get(cursor.getInt(currencyIdColumn)) as Currency).id
            var subTotal = amounts[id]
            if (null == subTotal) {
                subTotal = LongArray(1)
                amounts.put(id, subTotal)
            }
            // The amount is read as an Int but widened to Long, so a sum can exceed the Int range
            // without overflowing.
            subTotal!![0] += cursor.getInt(amountColumn).toLong()
        }
        // This leaves the cursor before the first row again, the position it had before the loop.
        cursor.moveToPosition(-1)
        val snsf = PrefsReader.SEPARATORS
        // The per-currency totals are formatted using the preferences for currency placement and
        // negative sign.
        mTotalTextView.text = AmountFormatUtils.buildAmountText(amounts, PrefsReader.isShowCurrencyAfterAmount(mPref), -1 - 1, PrefsReader.isUseNegSign(mPref))
    }

    override fun createLoader(args: Bundle?): Loader<Any> {
        val context = requireContext()
        return TransactionLoader(args, this, context)
    }

    /**
     * The view id decides which of the activity's two button callbacks runs.
     */
    override fun onClick(v: View) {
        when (v.id) {
            // The activity must implement Refreshable; otherwise the cast throws.
            R.id.button1 -> (activity as Refreshable).onButton1Clicked()
            R.id.button2 -> (activity as Refreshable).onButton2Clicked()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // onViewCreated reads mPref for the adapter, so this must run first; reading the lateinit
        // property earlier throws.
        mPref = context.getSharedPreferences(
                android.preference.PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE)
    }
}
