package app.database;

import app.settings.Tag;

import app.widget2.WidgetViewUtils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import java.util.HashMap;

public final class TagDao extends DbEntityLoader {

    /**
     * Id -1 marks the placeholder; the tag filter in ItemSeriesDao skips any tag that resolves to
     * it.
     */
    public static final Tag emptyTag = new Tag(-1, 0, "");
    public static TagDao sTagDao;

    public static final String[] tagColumns;
    public static final String[] tagNameColumns = {"_id", "name"};

    static {
        String[] strs = {"_id", "name", "color"};
        tagColumns = strs;
    }

    public TagDao(SQLiteDatabase database) {
        super(database);
    }

    /**
     * Load tag by ID
     *
     * @param id tag ID
     * @return tag loaded from the database, or null if no tag has this ID
     */
    @Override
    public final Object loadById(int id) {
        Tag tag = null;
        Cursor cursor = database.query("tags", tagColumns, "_id= ?", new String[]{String.valueOf(id)}, null, null, null);
        try {
            if (cursor.moveToNext()) {
                int r = cursor.getInt(cursor.getColumnIndex("_id"));
                String sName = cursor.getString(cursor.getColumnIndex("name"));
                int nColor = cursor.getInt(cursor.getColumnIndex("color"));
                tag = new Tag(r, nColor, sName);
            }
        } catch (Throwable e) {
            WidgetViewUtils.closeQuietly(cursor, e);
            throw e;
        }
        WidgetViewUtils.closeQuietly(cursor, null);
        return tag;
    }

    @Override
    public final Object getDefaultItem() {
        // The placeholder is handed out in place of a missing tag.
        return emptyTag;
    }

    /**
     * Insert tag and put it into the tag cache
     *
     * @param color updated Color
     * @param name  updated name
     * @return inserted ID or -1
     */
    public final int insertTag(int color, String name) {
        int nTagId;
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("name", name);
        localContentValues.put("color", Integer.valueOf(color));
        localContentValues.put("creation_date", System.currentTimeMillis());
        nTagId = (int) database.insert("tags", null, localContentValues);

        // The new tag is cached under its id, so later lookups need not query the database.
        Tag tag = new Tag(nTagId, color, name);
        // A failed insert (-1) caches nothing, so -1 keeps the placeholder tag.
        if (nTagId != -1) ((SparseArray) CurrencyRegistry.sTag.cache).put(nTagId, tag);
        return nTagId;
    }

    /**
     * Query list of tags in alphabetic ascending mode
     *
     * @return cursor with tags data ordered by name
     */
    public final Cursor queryTags() {
        // LOCALIZED is Android's collation that follows the current locale.
        String query = "name COLLATE LOCALIZED ASC";
        return database.query("tags", tagColumns, null, null, null, null, query);
    }

    /**
     * Name to id of every tag; a repeated name keeps the highest id.
     */
    public static HashMap<String, Integer> loadTags() {
        Cursor cursor = sTagDao.database.query("tags", tagNameColumns, null, null, null, null, "_id");
        HashMap<String, Integer> tags = new HashMap<>();
        try {
            while (cursor.moveToNext()) {
                tags.put(cursor.getString(1), cursor.getInt(0));
            }
        } finally {
            cursor.close();
        }
        return tags;
    }
}
