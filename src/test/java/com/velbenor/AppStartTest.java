/*
 * Checks the app's database at start-up and on upgrade: a fresh start has schema version 10 with
 * all six tables and two built-in currencies, the entity cache returns one shared object per id
 * and a placeholder for unknown ids, and a version 2 database opened through AppDatabaseHelper
 * keeps its rows while gaining the newer tables and columns.
 */
package com.velbenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;



import app.database.AppDatabaseHelper;
import app.database.CategoryDao;
import app.database.CurrencyRegistry;
import app.settings.Category;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Runs the query and collects its first column as strings, in result order.
     */
    private static List<String> column(SQLiteDatabase db, String sql) {
        List<String> values = new ArrayList<>();
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                values.add(c.getString(0));
            }
        }
        return values;
    }

    @Test
    public void appStartsWithItsDatabase() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof VelbeNorApp);
        SQLiteDatabase db = AppDatabaseHelper.instance.getWritableDatabase();
        assertEquals(10, db.getVersion());
        List<String> tables = column(db, "SELECT name FROM sqlite_master WHERE type='table'");
        for (String table : new String[]{"categories", "items", "memo_hints", "currencies", "tags", "series"}) {
            assertTrue(table, tables.contains(table));
        }
        assertEquals(List.of("-102", "-101"), column(db, "SELECT _id FROM currencies ORDER BY _id"));
        assertEquals("km", app.database.CurrencyDao.instance.findFirstOrDefault().name);
    }

    @Test
    public void cacheLoadsRowsAndFallsBackToPlaceholder() {
        // The name is stored or loaded trimmed: " Food " reads back as "Food".
        int id = CategoryDao.instance.insertCategory(" Food ");
        // The cache is emptied so the next get has to load the row from the table.
        CurrencyRegistry.sCategory.cache.clear();
        Category food = CurrencyRegistry.sCategory.get(id);
        assertEquals("Food", food.name);
        assertSame(food, CurrencyRegistry.sCategory.get(id));
        // An unknown id yields the shared NO_CATEGORY object, and an unknown currency one with id
        // -1, rather than null.
        assertSame(CategoryDao.NO_CATEGORY, CurrencyRegistry.sCategory.get(id + 100));
        assertEquals(-1, CurrencyRegistry.sCurrency.get(12345).id);
    }

    @Test
    public void upgradeFromVersionTwoKeepsRows() {
        String name = "old.db";
        RuntimeEnvironment.getApplication().deleteDatabase(name);
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath(name), null);
        old.execSQL("CREATE TABLE categories (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL);");
        old.execSQL("CREATE TABLE items (_id INTEGER PRIMARY KEY AUTOINCREMENT, item_date LONG NOT NULL, category_id INTEGER NOT NULL, amount INTEGER NOT NULL, memo TEXT, purgeable INTEGER NOT NULL, creation_date LONG NOT NULL);");
        old.execSQL("INSERT INTO categories(name) VALUES ('Rent')");
        ContentValues item = new ContentValues();
        // Packed as year << 9 | month0 << 5 | day: 1034240 + 128 + 7 = 1034375, the 7th of the
        // fifth month of 2020.
        item.put("item_date", (2020 << 9) | (4 << 5) | 7);
        item.put("category_id", 1);
        item.put("amount", 1250);
        item.put("memo", "May");
        item.put("purgeable", 0);
        item.put("creation_date", 1L);
        old.insert("items", null, item);
        // Version 2 makes the helper below run its upgrade path to 10 instead of creating the
        // tables.
        old.setVersion(2);
        old.close();

        SQLiteDatabase db = new AppDatabaseHelper(RuntimeEnvironment.getApplication(), name, null, 10)
                .getWritableDatabase();
        assertEquals(List.of("Rent"), column(db, "SELECT name FROM categories"));
        // Old items keep amount and memo and get currency_id -1.
        assertEquals(List.of("1250|May|-1"), column(db, "SELECT amount || '|' || memo || '|' || currency_id FROM items"));
        // memo_hints is filled from the memos already present.
        assertEquals(List.of("May"), column(db, "SELECT memo FROM memo_hints"));
        assertEquals(List.of("-102", "-101"), column(db, "SELECT _id FROM currencies ORDER BY _id"));
        assertEquals(List.of("0"), column(db, "SELECT count(*) FROM series"));
        db.close();
    }
}
