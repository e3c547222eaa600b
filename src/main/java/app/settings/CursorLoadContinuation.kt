package app.settings

import android.database.Cursor

// Loads the cursor on another dispatcher, then swaps it into the dialog's adapter.
suspend fun loadCursor(viewModel: DateRangeDialog) {
    val adapter = viewModel.adapter
    // changeCursor closes the previous cursor, which is then replaced by the new one.
    val cursor = l1.v_2.l(l1.C_2.b, SummaryWidgetLoader(viewModel, null))
    adapter.changeCursor(cursor as Cursor?)
}
