/*
 * Turns the cursor's current row into a Currency or an Item by looking each column up by name. The
 * cursor must carry every column read here, or getColumnIndexOrThrow throws
 * IllegalArgumentException. The cursor's position is neither moved nor checked, so the caller
 * positions it first.
 */
package app.database;

import android.database.Cursor;
import android.util.SparseIntArray;

import app.format.TagBinder;
import app.settings.Currency;
import app.settings.DecimalSeparator;
import app.settings.Item;

/**
 * Reads the currencies or items row under the cursor.
 */
public final class CursorMapper {
    private CursorMapper() {
    }

    public static Currency readCurrency(Cursor cursor) {
        int format = cursor.getInt(cursor.getColumnIndexOrThrow("format"));
        DecimalSeparator separator = null;
        // Scans every DecimalSeparator without stopping, so a later constant with the same code
        // wins. A format code that no constant has leaves separator null in the Currency.
        for (DecimalSeparator candidate : DecimalSeparator.values()) {
            if (candidate.code == format) {
                separator = candidate;
            }
        }
        return new Currency(cursor.getInt(cursor.getColumnIndexOrThrow("_id")),
                cursor.getString(cursor.getColumnIndexOrThrow("name")),
                cursor.getInt(cursor.getColumnIndexOrThrow("show_decimal")) != 0, separator);
    }

    /** Reads the items row (ItemSeriesDao.itemColumns) under the cursor. */
    public static Item readItem(Cursor cursor) {
        SparseIntArray tags = new SparseIntArray();
        // Each tag column is parsed into its own fresh map, so the Item's two maps share nothing
        // with each other or with rows read earlier.
        TagBinder.parseTagIds(tags, cursor.getString(cursor.getColumnIndexOrThrow("tag_ids")));
        SparseIntArray tags2 = new SparseIntArray();
        TagBinder.parseTagIds(tags2, cursor.getString(cursor.getColumnIndexOrThrow("tag2_ids")));
        return new Item(cursor.getInt(cursor.getColumnIndexOrThrow("_id")),
                cursor.getInt(cursor.getColumnIndexOrThrow("item_date")),
                cursor.getInt(cursor.getColumnIndexOrThrow("category_id")),
                cursor.getInt(cursor.getColumnIndexOrThrow("amount")),
                cursor.getString(cursor.getColumnIndexOrThrow("memo")),
                cursor.getInt(cursor.getColumnIndexOrThrow("currency_id")), tags, tags2,
                cursor.getInt(cursor.getColumnIndexOrThrow("series_id")));
    }
}
