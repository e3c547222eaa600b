package app.settings

import android.database.Cursor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Loads the cursor on another dispatcher, then swaps it into the dialog's adapter.
suspend fun loadCursor(viewModel: DateRangeDialog) {
    val adapter = viewModel.adapter
    // changeCursor closes the previous cursor, which is then replaced by the new one.
    @Suppress("UNCHECKED_CAST")
    val cursor = withContext(Dispatchers.IO, SummaryWidgetLoader(viewModel, null) as suspend CoroutineScope.() -> Any?)
    adapter.changeCursor(cursor as Cursor?)
}
