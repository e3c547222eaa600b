/*
 * Runs one of three sync steps on a background thread and handles the result on the UI thread,
 * with taskType choosing the step. Type 0 collects stored items whose creation date is absent from
 * the passed list, resolving category, currency and tag ids to names, and onPostExecute writes
 * them to the connected thread's output. Type 1 writes received items into the database, creating
 * any category, currency or tag named but not yet stored, and reports the count. Any other type
 * reads all creation dates and sends them. Every step reads only params[0].
 */
package app.settings

import android.database.Cursor
import android.os.AsyncTask
import android.text.TextUtils
import android.util.SparseIntArray
import android.widget.Toast
import app.database.CategoryDao
import app.database.CurrencyDao
import app.database.CurrencyRegistry
import app.database.ItemSeriesDao
import app.database.TagDao
import app.format.TagBinder
import app.widget2.WidgetViewUtils
import com.velbenor.R
import com.velbenor.SyncActivity
import java.io.IOException
import java.util.ArrayList
import java.util.HashSet

class SyncTask(private val activity: SyncActivity, private val taskType: Int) : AsyncTask<Any, Any?, Any>() {
    override fun doInBackground(vararg params: Any?): Any? =
        when (taskType) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val datesToImport = params[0] as List<Long>
                // A HashSet makes the per-row creation-date check a constant-time lookup.
                val importSet = HashSet<Long>(datesToImport.size)
                for (date in datesToImport) importSet.add(date)
                val results = ArrayList<SyncItem>()
                var cursor: Cursor? = null
                try {
                    cursor = ItemSeriesDao.sInstance.queryItems()
                    // Indexes are looked up once before the loop; the names must match the columns
                    // queryItems returns, since getColumnIndex gives -1 for a missing one.
                    val yearColumnIdx = cursor!!.getColumnIndex("year")
                    val monthColumnIdx = cursor.getColumnIndex("month")
                    val dayColumnIdx = cursor.getColumnIndex("day")
                    val categoryColumnIdx = cursor.getColumnIndex("category_id")
                    val amountColumnIdx = cursor.getColumnIndex("amount")
                    val memoColumnIdx = cursor.getColumnIndex("memo")
                    val creationDateColumnIdx = cursor.getColumnIndex("creation_date")
                    val currencyColumnIdx = cursor.getColumnIndex("currency_id")
                    val tagIdsColumnIdx = cursor.getColumnIndex("tag_ids")
                    val tag2IdsColumnIdx = cursor.getColumnIndex("tag2_ids")
                    val tagsMap = SparseIntArray()
                    val sb = StringBuilder()
                    while (cursor.moveToNext()) {
                        val dateCreated = cursor.getLong(creationDateColumnIdx)
                        // Dates passed in are skipped, so with dates [100, 200] a row created at
                        // 300 is exported and one created at 200 is not.
                        if (importSet.contains(dateCreated)) continue
                        // sb and tagsMap are reused for every row, hence the resets.
                        sb.setLength(0)
                        var tagsAdded = false
                        // The keys of tagsMap are looked up in CurrencyRegistry.sTag, and only
                        // tags with an id above 0 are joined with commas, so names food and travel
                        // give food,travel.
                        TagBinder.parseTagIds(tagsMap, cursor.getString(tagIdsColumnIdx))
                        for (i in 0 until tagsMap.size()) {
                            val tag = (CurrencyRegistry.sTag.get(tagsMap.keyAt(i)) as Tag)
                            val tagId = tag.id
                            val tagName = tag.name
                            if (tagId > 0) {
                                if (tagsAdded) sb.append(",")
                                sb.append(tagName)
                                tagsAdded = true
                            }
                        }
                        val tagsString = sb.toString()
                        var tag2sAdded = false
                        sb.setLength(0)
                        // The second tag column is joined the same way into its own string.
                        TagBinder.parseTagIds(tagsMap, cursor.getString(tag2IdsColumnIdx))
                        for (i in 0 until tagsMap.size()) {
                            val tag = (CurrencyRegistry.sTag.get(tagsMap.keyAt(i)) as Tag)
                            val tagId = tag.id
                            val tagName = tag.name
                            if (tagId > 0) {
                                if (tag2sAdded) sb.append(",")
                                sb.append(tagName)
                                tag2sAdded = true
                            }
                        }
                        val tag2String = sb.toString()
                        // Category and currency ids become names through the registries, and the
                        // import step matches them by name.
                        results.add(SyncItem(
                            cursor.getInt(yearColumnIdx),
                            cursor.getInt(monthColumnIdx),
                            cursor.getInt(dayColumnIdx),
                            (CurrencyRegistry.sCategory.get(cursor.getInt(categoryColumnIdx)) as Category).name,
                            cursor.getInt(amountColumnIdx),
                            cursor.getString(memoColumnIdx),
                            (CurrencyRegistry.sCurrency.get(cursor.getInt(currencyColumnIdx)) as Currency).name,
                            tagsString,
                            tag2String,
                            dateCreated
                        ))
                    }
                    results
                } catch (e: Exception) {
                    // Any failure, including a failed cast of a registry entry, yields null, which
                    // onPostExecute answers with the NSX marker alone.
                    null
                } finally {
                    // The cursor is closed whether the loop finished or threw.
                    if (cursor != null) cursor.close()
                }
            }
            1 -> {
                @Suppress("UNCHECKED_CAST")
                val syncItemList = params[0] as List<SyncItem>
                try {
                    // The lookup maps are loaded once and extended with each newly inserted id, so
                    // later items naming the same category, currency or tag reuse that id instead
                    // of inserting again.
                    val importedTags = SparseIntArray()
                    val importedTag2s = SparseIntArray()
                    val categories = WidgetViewUtils.loadCategories()
                    val currencies = CurrencyDao.loadCurrencies()
                    val tags = TagDao.loadTags()
                    for (item in syncItemList) {
                        val categoryName = item.categoryName
                        val currencyName = item.currencyName
                        var categoryId: Int? = categories.getOrDefault(categoryName, null)
                        if (categoryId == null) {
                            categoryId = WidgetViewUtils.getCategoryDao().insertCategory(categoryName)
                            categories.put(categoryName, categoryId)
                        }
                        var currencyId: Int? = currencies.getOrDefault(currencyName, null)
                        if (currencyId == null) {
                            // New currencies always get the DOT_DEC separator and the true flag.
                            currencyId = CurrencyDao.instance.insertCurrency(currencyName, true, DecimalSeparator.DOT_DEC)
                            currencies.put(currencyName, currencyId)
                        }
                        // tags
                        importedTags.clear()
                        // One splitter serves both tag strings, and setString resets it; empty
                        // pieces, as in a,,b, are skipped below.
                        val splitter = TextUtils.SimpleStringSplitter(',')
                        splitter.setString(item.tagNames)
                        for (t in splitter) {
                            if (t != null && t.length != 0) {
                                var tagid: Int? = tags.getOrDefault(t, null)
                                if (tagid == null) {
                                    // Tags created by an import are opaque black.
                                    tagid = TagDao.sTagDao.insertTag(-0x1000000, t)
                                    tags.put(t, tagid)
                                }
                                // Keyed by tag id, so a name repeated in one string counts once.
                                importedTags.put(tagid, 1)
                            }
                        }
                        // tag2s
                        importedTag2s.clear()
                        splitter.setString(item.tag2Names)
                        for (t in splitter) {
                            if (t != null && t.length != 0) {
                                // Both tag strings share one name map, so the same name resolves
                                // to the same id in either set.
                                var tagid: Int? = tags.getOrDefault(t, null)
                                if (tagid == null) {
                                    tagid = TagDao.sTagDao.insertTag(-0x1000000, t)
                                    tags.put(t, tagid)
                                }
                                importedTag2s.put(tagid, 1)
                            }
                        }
                        ItemSeriesDao.sInstance.insertItem(item.datePacked, item.amount, categoryId,
                                item.memo, currencyId, importedTags, importedTag2s, item.updateDate, 0)
                    }
                    // Success reports the full list size; any exception returns -1, even after
                    // earlier items' insert calls have already run.
                    syncItemList.size
                } catch (e: Exception) {
                    -1
                }
            }
            else -> {
                // stays null when reading the dates fails
                var dates: List<Long>? = null
                var cursor: Cursor? = null
                try {
                    // Reads only the creation_date column of the items table, with no filter or
                    // order.
                    val itemsCursor = ItemSeriesDao.sInstance
                            .database.query("items", arrayOf("creation_date"),
                            null, null, null, null, null)
                    cursor = itemsCursor
                    val dateCol = itemsCursor.getColumnIndex("creation_date")
                    // One Long per row in cursor order; an empty table gives an empty list, not
                    // null.
                    dates = buildList { while (itemsCursor.moveToNext()) add(itemsCursor.getLong(dateCol)) }
                } catch (e: Exception) {
                } finally {
                    cursor?.close()
                }
                dates
            }
        }

    /**
     * Runs on the UI thread after doInBackground, and result has the shape that taskType's branch
     * returned.
     */
    override fun onPostExecute(result: Any?) {
        when (taskType) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val packedDates = result as List<SyncItem>?
                if (packedDates != null) {
                    // An open connection is required: a null bluetoothService or connectedThread
                    // throws here.
                    val connectedThread = activity.bluetoothService!!.connectedThread!!
                    val outputStream = connectedThread.output
                    try {
                        // The reader must follow this order: marker, item count, then per item
                        // year, month and day as ints, category name, amount, memo, currency name,
                        // both tag strings and the creation date as a long.
                        outputStream.writeUTF("NSI")
                        outputStream.writeInt(packedDates.size)
                        for (item in packedDates) {
                            outputStream.writeInt(item.year)
                            outputStream.writeInt(item.month)
                            outputStream.writeInt(item.day)
                            outputStream.writeUTF(item.categoryName)
                            outputStream.writeInt(item.amount)
                            outputStream.writeUTF(item.memo)
                            outputStream.writeUTF(item.currencyName)
                            outputStream.writeUTF(item.tagNames)
                            outputStream.writeUTF(item.tag2Names)
                            outputStream.writeLong(item.updateDate)
                        }
                    } catch (e: IOException) {
                        // A failed write is treated as a lost connection, and items already
                        // written are not resent.
                        connectedThread.service.connectionLost()
                    }
                } else {
                    val connectedThread = activity.bluetoothService!!.connectedThread!!
                    try {
                        // When item collection failed, only the NSX marker is sent, with no count.
                        connectedThread.output.writeUTF("NSX")
                    } catch (e: IOException) {
                        connectedThread.service.connectionLost()
                    }
                }
            }
            1 -> {
                // -1 from the import step means failure; otherwise the toast puts the count
                // between two strings.
                val sucessfullyImported = (result as Number).toInt()
                (if (sucessfullyImported < 0)
                    Toast.makeText(activity, R.string.integrity_error, Toast.LENGTH_LONG)
                else
                    Toast.makeText(activity, activity.getString(R.string.import_success_1)
                            + sucessfullyImported
                            + activity.getString(R.string.import_success_2), Toast.LENGTH_LONG)).show()
                // After an import the sync ends: the state is set, the service stopped and the
                // progress dialog dismissed, in that order.
                activity.setSyncState(2)
                activity.bluetoothService!!.stop()
                activity.progressDialog.dismiss()
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                val dbDates = result as List<Number>?
                if (dbDates != null) {
                    val connectedThread = activity.bluetoothService!!.connectedThread!!
                    val outputStream = connectedThread.output
                    try {
                        // Marker, count, then each creation date as a long.
                        outputStream.writeUTF("NSD")
                        outputStream.writeInt(dbDates.size)
                        for (date in dbDates) outputStream.writeLong(date.toLong())
                    } catch (e: IOException) {
                        connectedThread.service.connectionLost()
                    }
                } else {
                    // If the dates could not be read, the integrity error is shown and the service
                    // stops without sending anything.
                    Toast.makeText(activity, R.string.integrity_error, Toast.LENGTH_LONG).show()
                    activity.bluetoothService!!.stop()
                }
            }

        }
    }

}
