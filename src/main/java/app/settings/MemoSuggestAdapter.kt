/*
 * Supplies memo suggestions to an AutoCompleteTextView through a CursorAdapter that is its own
 * filter query provider. An empty input shows memos copied from a shared cache under the id from
 * memoIdProvider, exposed through a cursor over topMemos. Typed text instead queries the
 * memo_hints table for up to ten of the newest memos that start with it, ignoring case. Tapping a
 * row commits it as the completion, and a long press offers to delete that memo from memo_hints in
 * the background.
 */
package app.settings

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.database.Cursor
import android.os.AsyncTask
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.CompletionInfo
import android.widget.AutoCompleteTextView
import android.widget.CursorAdapter
import android.widget.FilterQueryProvider
import android.widget.TextView
import com.velbenor.R
import app.data.ExpenseQueryHelper
import app.database.ItemSeriesDao
import java.util.ArrayList
import java.util.Locale

class MemoSuggestAdapter(activity: Activity, private val textInput: AutoCompleteTextView,
    private val memoIdProvider: () -> Int) : CursorAdapter(activity, null, 0), FilterQueryProvider,
    View.OnLongClickListener, View.OnClickListener {
    /**
     * Index of the memo column, -1 until swapCursor first sees a cursor. It is fixed from then on,
     * so every later cursor must carry memo at the same index.
     */
    private var memoColumnIndex: Int = -1

    // filled from the memo cache when the constraint is empty
    @JvmField
    val topMemos = ArrayList<String>()
    private val inflater: LayoutInflater = LayoutInflater.from(activity)
    private val topMemoCursor = TopMemoCursor(this)

    init {
        filterQueryProvider = this
    }

    /**
     * Stores the row position in the tag on every bind, so a recycled view's click commits the row
     * it currently shows.
     */
    override fun bindView(view: View, context: Context, cursor: Cursor) {
        (view as TextView).text = cursor.getString(memoColumnIndex)
        view.tag = cursor.position
    }

    override fun convertToString(cursor: Cursor): CharSequence {
        return cursor.getString(memoColumnIndex)
    }

    override fun newView(context: Context, cursor: Cursor, parent: ViewGroup): View {
        val view = inflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false) as TextView
        view.text = cursor.getString(memoColumnIndex)
        view.setOnClickListener(this)
        view.setOnLongClickListener(this)
        return view
    }

    override fun onClick(v: View) {
        val position = v.tag as Int
        // Hands the row position to the text view as a completion, which selects the adapter item
        // at that position.
        textInput.onCommitCompletion(CompletionInfo(-1, position, ""))
    }

    override fun onLongClick(v: View): Boolean {
        // Confirming deletes every memo_hints row whose memo equals the pressed text. The delete
        // runs on the thread pool, which keeps the database work off the UI thread.
        AlertDialog.Builder(v.context)
            .setTitle(R.string.memo_options)
            .setMessage((v as TextView).text.toString())
            .setPositiveButton(android.R.string.ok) { dialog: DialogInterface?, which: Int ->
                object : AsyncTask<Void?, Void?, Void?>() {
                    protected override fun doInBackground(vararg params: Void?): Void? {
                        val instance = ItemSeriesDao.sInstance
                        val memo = (v as TextView).text.toString()
                        instance.database.delete("memo_hints", "memo = ?", arrayOf(memo))
                        return null
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create().show()
        // Returning true consumes the long press, so the click listener does not also fire.
        return true
    }

    /**
     * Called by the adapter's filter off the UI thread.
     */
    override fun runQuery(constraint: CharSequence?): Cursor {
        val cursor: Cursor
        if (constraint.isNullOrEmpty()) {
            val memoId = memoIdProvider()
            val memos = ArrayList<String>()
            // The cached list is copied while holding the cache's monitor, and only the copy
            // leaves the block.
            synchronized(ExpenseQueryHelper.INSTANCE.cache) {
                val list = ExpenseQueryHelper.INSTANCE.cache[memoId] as List<String>?
                if (list != null) {
                    memos.addAll(list)
                }
            }
            // The shown cursor reads topMemos on the UI thread, so the list changes there, ahead of
            // the filter's result, and the adapter is told.
            textInput.post { topMemos.clear(); topMemos.addAll(memos); notifyDataSetChanged() }
            cursor = topMemoCursor
        } else {
            val instance = ItemSeriesDao.sInstance
            var constraints = constraint.toString()
            cursor = if (constraints.isEmpty()) {
                instance.database.query("memo_hints", ItemSeriesDao.idMemoColumns,
                    null, null, null, null, "creation_date DESC", "10")
            } else {
                // Both sides are uppercased and % is appended, giving a prefix match. Typing co
                // becomes CO%, which matches Coffee but not Hot cocoa.
                constraints = constraints.uppercase(Locale.getDefault())
                val query = constraints + "%"
                val selectionArgs = arrayOf(query)
                // Newest hints come first by creation_date, capped at 10 rows.
                instance.database.query("memo_hints", ItemSeriesDao.idMemoColumns,
                    "UPPER(memo) LIKE ?", selectionArgs, null, null, "creation_date DESC", "10")
            }
        }
        return cursor
    }

    /**
     * Resolves the memo column from the first cursor passed in; later cursors reuse that index.
     */
    override fun swapCursor(newCursor: Cursor): Cursor? {
        if (memoColumnIndex < 0) {
            memoColumnIndex = newCursor.getColumnIndex("memo")
        }
        return super.swapCursor(newCursor)
    }

    /**
     * Pairs memo with the _id column that CursorAdapter requires.
     */
    companion object {
        @JvmField
        val MEMO_COLUMNS = arrayOf("_id", "memo")
    }
}
