package com.google.android.gms.internal.play_billing;

import android.database.Cursor;
import android.util.SparseIntArray;

import app.format.TagBinder;
import app.settings.Item;

/**
 * Reads the items row (ItemSeriesDao.itemColumns) under the cursor.
 */
public final class CursorMappers {
    private CursorMappers() {
    }

    public static Item readItem(Cursor cursor) {
        SparseIntArray tags = new SparseIntArray();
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
