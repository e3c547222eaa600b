/*
 * Reads and writes the categories table through the database held by DbEntityLoader. loadById
 * returns one Category or null, and getDefaultItem supplies NO_CATEGORY (id -1, empty name) as a
 * fallback value. insertCategory stores the trimmed name and also puts the new Category into the
 * cache of CurrencyRegistry.sCategory, so cached lookups see it without a query. The two query
 * methods return open cursors sorted by name with localized collation, and closing them is up to
 * the caller.
 */
package app.database;

import app.settings.Category;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import kotlin.io.CloseableKt;
import kotlin.text.StringsKt;

public final class CategoryDao extends DbEntityLoader {
    public static CategoryDao instance = null;
    public static final Category NO_CATEGORY = new Category(-1, "");
    public static final String[] COLUMNS = {"_id", "name"};

    @Override
    public final Object getDefaultItem() {
        return NO_CATEGORY;
    }

    @Override
    public final Object loadById(int id) {
        String[] values = {String.valueOf(id)};
        // The id is bound as a selection argument rather than spliced into the SQL.
        Cursor cursor = database.query("categories", COLUMNS, "_id= ?", values, null, null, null);
        Throwable throwable = null;
        try {
            Category category = null;
            // _id is the primary key, so at most one row matches and only the first is read.
            if (cursor.moveToNext()) {
                int id2 = cursor.getInt(cursor.getColumnIndex("_id"));
                String string = cursor.getString(cursor.getColumnIndex("name"));
                category = new Category(id2, string);
            }
            return category;
        } catch (Throwable t) {
            throwable = t;
            throw t;
        } finally {
            // Closes the cursor on both paths; if closing fails after an earlier error, that error
            // stays the one thrown.
            CloseableKt.closeFinally(cursor, throwable);
        }
    }

    public CategoryDao(SQLiteDatabase db) {
        super(db);
    }

    public final int insertCategory(String name) {
        ContentValues values = new ContentValues();
        values.put("name", StringsKt.trim(name).toString());
        // insert returns a long row id, narrowed to int here to match the cache keys and Category
        // ids.
        int id = (int) database.insert("categories", null, values);
        CurrencyRegistry currencyRegistry = CurrencyRegistry.sCategory;
        ((SparseArray) currencyRegistry.cache).put(id, new Category(id, StringsKt.trim(name).toString()));
        return id;
    }

    public final Cursor queryByIds(String[] categoryIds) {
        StringBuilder sb = new StringBuilder(64);
        // Ids {"3","7","9"} give "_id IN (?,?,?)" with each id bound in order; an empty array
        // gives "1 = 0", which yields an empty cursor.
        if (!(categoryIds.length == 0)) {
            sb.append("_id IN (");
            int length = categoryIds.length;
            int i = 0;
            while (i < length) {
                if (i > 0) {
                    sb.append(',');
                }
                sb.append('?');
                i++;
            }
            sb.append(')');
        } else {
            sb.append("1 = 0");
        }
        String selection = sb.toString();
        Cursor query = database.query("categories", COLUMNS, selection, categoryIds, null, null, "name COLLATE LOCALIZED ASC");
        return query;
    }

    public final Cursor queryAll() {
        Cursor query = database.query("categories", COLUMNS, null, null, null, null, "name COLLATE LOCALIZED ASC");
        return query;
    }
}
