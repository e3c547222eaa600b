package app.database;

import app.settings.Item;
import app.settings.Series;
import app.settings.Tag;

import app.format.RecurrenceFrequency;
import app.format.TagBinder;

import app.widget2.WidgetViewUtils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.ArrayList;

public final class ItemSeriesDao extends DbEntityLoader {

    public static final String[] itemColumns = {"_id", "item_date", "amount", "category_id", "memo",
            "currency_id", "tag_ids", "tag2_ids", "series_id"};
    public static final String[] subtotalColumns = {"category_id", "amount", "currency_id"};

    public static final String[] amountColumns = {"_id", "amount", "currency_id"};
    public static final String[] idColumns = {"_id"};
    public static final String[] idMemoColumns = {"_id", "memo"};

    public static final String[] seriesColumns = {"_id", "start_date", "end_date", "freq", "interval",
            "day", "category_id", "amount", "memo", "currency_id", "tag_ids"};

    public static ItemSeriesDao sMemoHintsInstance;
    public static ItemSeriesDao sInstance;
    public static ItemSeriesDao sSeriesItemsInstance;

    public final int mode;

    /**
     * @param database database to read from
     * @param mode     0 loads records of the "items" table, 2 loads records of the "series" table
     */
    public ItemSeriesDao(SQLiteDatabase database, int mode) {
        super(database);
        this.mode = mode;
    }

    @Override
    public final Object loadById(int id) {
        // Mode 0 reads items, mode 1 is rejected, and every other value reads series.
        switch (mode) {
            case 0:
                return loadItem(id);
            case 1:
                throw new UnsupportedOperationException();
            default: {
                Series series = null;
                Cursor cursor = database.query("series", seriesColumns, "_id= ?", new String[]{String.valueOf(id)}, null, null, null);
                try {
                    if (cursor.moveToNext()) {
                        series = WidgetViewUtils.readRepeatingTransaction(cursor);
                    }
                } catch (Throwable e) {
                    // The cursor is closed on both the failure path and the success path; the
                    // failure is rethrown after closing.
                    WidgetViewUtils.closeQuietly(cursor, e);
                    throw e;
                }
                WidgetViewUtils.closeQuietly(cursor, null);
                return series;
            }
        }
    }

    /**
     * Reset the subtotals and add up item amounts per currency for the given filter.
     */
    public void accumulateSubtotals(SparseArray<long[]> subtotals, int minDateValue, int maxDateValue, int categoryId, SparseIntArray selectedTags, boolean includeAny, boolean isAnyTag) {
        // Totals are zeroed in place rather than cleared, so currencies with no items in range
        // stay in the array with 0.
        int remainedSize = subtotals.size();
        for (int i = 0; i < remainedSize; i++) subtotals.valueAt(i)[0] = 0L;

        try (Cursor itemsWithinPeriod =
                     queryItemsFiltered(amountColumns, categoryId, minDateValue, maxDateValue, 0, selectedTags, includeAny, isAnyTag, null, 0, null)) {
            int amountColumn = itemsWithinPeriod.getColumnIndex("amount");
            int currencyIdColumn = itemsWithinPeriod.getColumnIndex("currency_id");
            while (itemsWithinPeriod.moveToNext()) {
                int currencyId = itemsWithinPeriod.getInt(currencyIdColumn);
                // A currency seen for the first time gets a new one-element accumulator.
                long[] total = subtotals.get(currencyId);
                if (total == null) {
                    total = new long[]{0L};
                    subtotals.put(currencyId, total);
                }
                // Each amount is an int, but they are summed into a long so that many items cannot
                // overflow the total.
                total[0] += itemsWithinPeriod.getInt(amountColumn);
            }
        }
    }

    /**
     * Add series record to db and return result ID
     *
     * @param dateFrom      day, since the transaction is repeated
     * @param dateTo        day since repetition is concluded
     * @param freq          recurrence frequency used to repeat the transaction
     * @param period        interval in selected `freq` units
     * @param day           day for which the transaction is repeated each period
     * @param amount        amount
     * @param categoryId    category identifier
     * @param memo          memo
     * @param currencyId    currency identifier
     * @param tags          selected tag map
     * @param timestamp     when the series is created
     * @return insertion id, or -1
     */
    public int insertSeries(int dateFrom,
                     int dateTo,
                     RecurrenceFrequency freq,
                     int period,
                     int day,
                     int amount,
                     int categoryId,
                     String memo,
                     int currencyId,
                     SparseIntArray tags,
                     long timestamp) {
        ContentValues cv = new ContentValues(16);
        cv.put("start_date", Integer.valueOf(dateFrom));
        cv.put("end_date", Integer.valueOf(dateTo));
        cv.put("freq", Integer.valueOf(freq.periodCode));
        cv.put("interval", Integer.valueOf(period));
        cv.put("day", Integer.valueOf(day));
        cv.put("amount", Integer.valueOf(amount));
        cv.put("category_id", Integer.valueOf(categoryId));
        cv.put("memo", memo);
        cv.put("currency_id", Integer.valueOf(currencyId));
        cv.put("tag_ids", TagBinder.formatTagIds(tags));
        cv.put("creation_date", Long.valueOf(timestamp));
        // SQLiteDatabase.insert returns -1 on failure, and that value survives the cast.
        int id = (int) database.insert("series", null, cv);
        return id;
    }

    public int insertItem(int dateValue,
                   int amount,
                   int categoryId,
                   String memo,
                   int currencyId,
                   SparseIntArray tagIds,
                   SparseIntArray tag2Ids,
                   long timestamp,
                   int seriesRecordId) {
        ContentValues localContentValues = new ContentValues(16);
        // item_date holds the packed value, while year, month and day are stored again as separate
        // columns.
        localContentValues.put("item_date", Long.valueOf(dateValue));
        // The date is packed as year in bits 9 to 20, month in bits 5 to 8 and day in bits 0 to 4;
        // months count from 0, so for example 2024-03-15 is (2024 << 9) | (2 << 5) | 15 = 1036367,
        // which gives year 2024, month 2 and day 15.
        localContentValues.put("year", Integer.valueOf((dateValue >> 9) & 4095));
        localContentValues.put("month", Integer.valueOf((dateValue >> 5) & 15));
        localContentValues.put("day", Integer.valueOf(dateValue & 31));
        localContentValues.put("amount", Integer.valueOf(amount));
        localContentValues.put("category_id", Integer.valueOf(categoryId));
        localContentValues.put("memo", memo);
        localContentValues.put("purgeable", Integer.valueOf(0));
        localContentValues.put("creation_date", Long.valueOf(timestamp));
        localContentValues.put("currency_id", Integer.valueOf(currencyId));
        // A null tag map is stored as an empty string, not as SQL NULL.
        localContentValues.put("tag_ids", tagIds != null ? TagBinder.formatTagIds(tagIds) : "");
        localContentValues.put("tag2_ids", tag2Ids != null ? TagBinder.formatTagIds(tag2Ids) : "");
        localContentValues.put("series_id", Integer.valueOf(seriesRecordId));
        return (int) database.insert("items", null, localContentValues);
    }

    /**
     * Delete the series record and drop it from the series cache.
     *
     * @param id identifier of the series record
     */
    public void deleteSeries(int id) {
        // Only the series row is removed; items whose series_id points to it are left as they are.
        database.delete("series", "_id= ?", new String[]{String.valueOf(id)});
        CurrencyRegistry.sSeries.cache.remove(id);
    }

    /**
     * Query all items ordered by their identifier.
     *
     * @return cursor over all items
     */
    public Cursor queryItems() {
        String[] proj = new String[]{"_id", "year", "month", "day", "category_id", "amount", "memo", "creation_date", "currency_id", "tag_ids", "tag2_ids", "series_id"};
        Cursor cursor = database.query("items", proj, null, null, null, null, "_id");
        return cursor;
    }

    /**
     * Collect identifiers of all series records.
     *
     * @return list of repeating series records in the database, or null if the query failed
     */
    public int[] getSeriesIds() {
        String[] proj = new String[]{"_id"};
        Cursor cursor = database.query("series", proj, null, null, null, null, null);
        // A null cursor makes the method return null rather than an empty array.
        if (cursor == null) {
            return null;
        }

        int[] ids;
        try {
            // The array is sized from the row count and filled in query order.
            ids = new int[cursor.getCount()];
            int remainedSize = 0;
            while (cursor.moveToNext()) {
                ids[remainedSize] = cursor.getInt(0);
                remainedSize++;
            }
        } catch (Throwable e) {
            WidgetViewUtils.closeQuietly(cursor, e);
            throw e;
        }
        WidgetViewUtils.closeQuietly(cursor, null);
        return ids;
    }

    /**
     * Load a single item by its identifier.
     *
     * @param recordId transaction identifier in the database
     * @return filled record or null, if no record with recordId identifier is found
     */
    public Item loadItem(int recordId) {
        Item item = null;
        Cursor cursor = database.query("items", itemColumns, "_id= ?", new String[]{String.valueOf(recordId)}, null, null, null);
        try {
            if (cursor.moveToNext()) {
                // This returns null when no row has recordId.
                item = CursorMapper.readItem(cursor);
            }
        } catch (Throwable e) {
            WidgetViewUtils.closeQuietly(cursor, e);
            throw e;
        }
        WidgetViewUtils.closeQuietly(cursor, null);
        return item;
    }

    /**
     * Check if repeating series has associated records
     *
     * @param seriesId series id
     * @return true, if repeating series has associated records in "items" table.
     */
    public boolean hasItemsInSeries(int seriesId) {
        boolean hasItems = false;
        Cursor cursor = database.query("items", idColumns, "series_id= ?",
                new String[]{String.valueOf(seriesId)}, null, null, null);
        if (cursor != null) {
            try {
                // Only the first row is needed to prove that items exist.
                hasItems = cursor.moveToNext();
            } catch (Throwable e) {
                WidgetViewUtils.closeQuietly(cursor, e);
                throw e;
            }
            WidgetViewUtils.closeQuietly(cursor, null);
        }
        return hasItems;
    }

    /**
     * Query money items from db with specified filter and sorting mode.
     *
     * @param columns         list of columns to be retrieved from table
     * @param categoryId      category identifier
     * @param minDateValue    minimal date value (if not 0), inclusive
     * @param maxDateValue    maximal date value (if not 0), inclusive
     * @param sign            >0 if only expenses, <0 if only incomes
     * @param tagFilter       tag filter
     * @param tagFilterState  true to exclude the selected tags, false to require them
     * @param isAnyTag        combines the tag conditions together with tagFilterState
     * @param memo            memo to filter. Empty string is treated as null memo.
     * @param seriesId        filter by repeatingId identifier
     * @param sortByDateMode  mode to sort by date. If not specified, no sorting applied
     * @return prepared cursor in default mode.
     */
    public Cursor queryItemsFiltered(String[] columns,
                              int categoryId,
                              int minDateValue,
                              int maxDateValue,
                              int sign,
                              SparseIntArray tagFilter,
                              boolean tagFilterState,
                              boolean isAnyTag,
                              String memo,
                              int seriesId,
                              Boolean sortByDateMode) {

        StringBuilder query = new StringBuilder(512);
        query.append("SELECT ");
        boolean firstColumn = true;
        for (String column : columns) {
            if (firstColumn) {
                firstColumn = false;
            } else {
                query.append(',');
            }
            query.append(column);
        }
        query.append(" FROM items");
        ArrayList<String> params = new ArrayList<>(16);
        // A categoryId of zero or below means all categories.
        if (categoryId > 0) {
            query.append(" WHERE category_id= ?");
            params.add(String.valueOf(categoryId));
        }

        // The date range applies only when both bounds are positive; a single bound on its own is
        // ignored.
        if (minDateValue > 0 && maxDateValue > 0) {
            // Every clause before this point adds at least one parameter, so an empty list means
            // no WHERE has been written yet.
            query.append(params.isEmpty() ? " WHERE " : " AND ");
            query.append("(item_date >= ?)  AND (item_date <= ?) ");
            params.add(String.valueOf(minDateValue));
            params.add(String.valueOf(maxDateValue));
        }

        if (tagFilter != null) {
            int tagFilterSize = tagFilter.size();
            boolean isFirstTag = true;
            for (int i = 0; i < tagFilterSize; i++) {
                int tagId = tagFilter.keyAt(i);
                // skip tags that resolve to the empty placeholder tag
                if (tagFilter.valueAt(i) != 0 && ((Tag) CurrencyRegistry.sTag.get(tagId)).id != -1) {
                    if (isFirstTag) {
                        isFirstTag = false;
                        query.append(params.isEmpty() ? " WHERE " : " AND ");
                        query.append('(');
                    } else {
                        // Tag terms are joined with OR when isAnyTag equals tagFilterState and
                        // with AND otherwise. So requiring tags with isAnyTag false matches items
                        // that carry any one of them.
                        boolean isInOrContext = (isAnyTag == tagFilterState);
                        if (isInOrContext) {
                            query.append(" OR ");
                        } else {
                            query.append(" AND ");
                        }
                    }
                    // NOT LIKE on a NULL tag_ids yields NULL, which WHERE drops, so the explicit
                    // IS NULL keeps untagged items in exclude mode.
                    query.append(tagFilterState ? "(tag_ids IS NULL OR tag_ids NOT  LIKE ? )" : "tag_ids LIKE ? ");
                    StringBuilder q = new StringBuilder(8);
                    // The braces keep id 1 from matching inside "{12}", as long as stored ids are
                    // braced the same way.
                    q.append("%{").append(tagId).append("}%");
                    params.add(q.toString());
                }
            }
            // If every tag was skipped, no parenthesis was opened and no tag clause is added.
            if (!isFirstTag) {
                query.append(')');
            }
        }

        // Both null and empty memo mean no memo filter.
        if (memo != null && memo.length() != 0) {
            query.append(params.isEmpty() ? " WHERE " : " AND ");
            query.append("memo LIKE ? ");
            params.add('%' + memo + '%');
        }

        if (sign != 0) {
            query.append(params.isEmpty() ? " WHERE " : " AND ");
            // Zero amounts pass both the income and the expense filter.
            query.append(sign > 0 ? "amount >= 0" : "amount <= 0");
        }

        if (seriesId > 0) {
            query.append(params.isEmpty() && sign == 0 ? " WHERE " : " AND ");
            query.append("series_id= ?");
            params.add(String.valueOf(seriesId));
        }

        if (sortByDateMode != null) {
            query.append(" ORDER BY ");
            // _id breaks ties between items on the same date, so the order is stable in both
            // directions.
            query.append(sortByDateMode.booleanValue() ? "item_date,_id" : "item_date DESC,_id DESC");
        }

        String[] args = params.toArray(new String[0]);
        Cursor cursor = database.rawQuery(query.toString(), args);
        return cursor;
    }

    /**
     * Delete all items.
     */
    public void deleteAllItems() {
        database.delete("items", null, null);
    }

    /**
     * Update series properties and drop the series from the series cache
     *
     * @param seriesId       series identifier
     * @param amount         sum of money
     * @param categoryId     category identifier
     * @param memo           memo
     * @param currencyId     currency identifier
     * @param selectedTags   selected tag map
     */
    public void updateSeries(int seriesId,
                      int amount,
                      int categoryId,
                      String memo,
                      int currencyId,
                      SparseIntArray selectedTags) {
        ContentValues cv = new ContentValues(6);
        cv.put("amount", Integer.valueOf(amount));
        cv.put("category_id", Integer.valueOf(categoryId));
        cv.put("memo", memo);
        cv.put("currency_id", Integer.valueOf(currencyId));
        cv.put("tag_ids", TagBinder.formatTagIds(selectedTags));
        // Every update resets creation_date to the current time.
        cv.put("creation_date", Long.valueOf(System.currentTimeMillis()));
        String[] args = new String[]{String.valueOf(seriesId)};
        // Only amount, category, memo, currency and tags change; the dates and recurrence of the
        // series stay as stored.
        database.update("series", cv, "_id= ?", args);
        CurrencyRegistry.sSeries.cache.remove(seriesId);
    }

    /**
     * Update transaction properties
     *
     * @param seriesId       series identifier
     * @param fromDateValue  day, since the transaction is repeated
     * @param amount         sum of money
     * @param categoryId     category identifier
     * @param memo           memo
     * @param currencyId     currency identifier
     * @param selectedTags   selected tag map
     */
    public void updateItemsInSeries(int seriesId,
                             int fromDateValue,
                             int amount,
                             int categoryId,
                             String memo,
                             int currencyId,
                             SparseIntArray selectedTags) {

        ArrayList<String> params = new ArrayList<>(2);
        params.add(String.valueOf(seriesId));

        // With fromDateValue of zero or below, every item in the series is updated; otherwise only
        // items dated on or after it are updated.
        if (fromDateValue > 0) {
            params.add(String.valueOf(fromDateValue));
        }
        String whereClause = fromDateValue > 0 ?
                "series_id= ? AND (item_date >= ?) " : "series_id= ?";
        ContentValues cv = new ContentValues(6);
        cv.put("amount", Integer.valueOf(amount));
        cv.put("category_id", Integer.valueOf(categoryId));
        cv.put("memo", memo);
        cv.put("creation_date", Long.valueOf(System.currentTimeMillis()));
        cv.put("currency_id", Integer.valueOf(currencyId));
        cv.put("tag_ids", TagBinder.formatTagIds(selectedTags));
        String[] args = params.toArray(new String[0]);
        database.update("items", cv, whereClause, args);
    }

    @Override
    public final Object getDefaultItem() {
        // Item and series records have no default value.
        throw new UnsupportedOperationException();
    }
}
