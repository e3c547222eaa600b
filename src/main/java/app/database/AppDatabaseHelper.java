/*
 * Builds and migrates a SQLite schema for categories, items, memo hints, currencies, tags and
 * series. onCreate lays down the full current schema in one pass, while onUpgrade walks numbered
 * version steps so an older database gains each missing table, column and index in order. Creating
 * the currency table is left to SchemaInitializer, and both paths seed two currency rows with ids
 * -101 and -102. A schema change therefore has to be made in both methods so new and upgraded
 * databases match.
 */
package app.database;

import schema.SchemaInitializer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class AppDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Starts null; nothing in this class assigns it.
     */
    public static AppDatabaseHelper instance = null;

    /**
     * The version passed here is what SQLiteOpenHelper compares with the stored one to choose
     * between onCreate and onUpgrade.
     */
    public AppDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory, int version) {
        super(context, name, cursorFactory, version);
    }

    /**
     * Runs only when the database file has no schema yet, so it must produce what upgrading from
     * the oldest version would produce.
     */
    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE categories (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL);");
        db.execSQL("CREATE TABLE items (_id INTEGER PRIMARY KEY AUTOINCREMENT, item_date LONG NOT NULL, year INTEGER NOT NULL, month INTEGER NOT NULL, day INTEGER NOT NULL, category_id INTEGER NOT NULL, amount INTEGER NOT NULL, memo TEXT, purgeable INTEGER NOT NULL, currency_id INTEGER, tag_ids TEXT, tag2_ids TEXT, series_id INTEGER, creation_date LONG NOT NULL);");
        db.execSQL("CREATE TABLE memo_hints (_id INTEGER PRIMARY KEY AUTOINCREMENT,memo TEXT,creation_date LONG NOT NULL);");
        // The currency table has to exist before the two seed inserts below.
        SchemaInitializer.createCurrencyTable(db);
        // Fixed negative ids keep these seed rows apart from autoincrement ids, which start at 1;
        // CurrencyDao.findFirstOrDefault relies on this by filtering on _id > 0.
        db.execSQL("INSERT INTO currencies(_id, name, show_decimal, format, creation_date) VALUES (-101, 'mi', 1, 1, 0);");
        db.execSQL("INSERT INTO currencies(_id, name, show_decimal, format, creation_date) VALUES (-102, 'km', 1, 1, 0);");
        db.execSQL("CREATE TABLE tags (_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,color INTEGER NOT NULL,creation_date LONG NOT NULL);");
        db.execSQL("CREATE INDEX IF NOT EXISTS items_cat_date_amount_cur ON items (category_id, item_date, amount, currency_id);");
        db.execSQL("CREATE INDEX IF NOT EXISTS items_cat_date ON items(category_id, item_date);");
        db.execSQL("CREATE INDEX IF NOT EXISTS items_date ON items(item_date);");
        db.execSQL("CREATE TABLE series (_id INTEGER PRIMARY KEY AUTOINCREMENT, start_date INTEGER NOT NULL, end_date INTEGER NOT NULL, freq INTEGER NOT NULL, interval INTEGER NOT NULL, day INTEGER NOT NULL, category_id INTEGER NOT NULL, amount INTEGER NOT NULL, memo TEXT, currency_id INTEGER, tag_ids TEXT, creation_date LONG NOT NULL);");
        db.execSQL("CREATE INDEX IF NOT EXISTS items_series_id ON items(series_id);");
        db.execSQL("CREATE INDEX IF NOT EXISTS series_start_end_date ON series(start_date, end_date);");
    }

    /**
     * Each block runs when the step lies in (oldVersion, newVersion]; going from 2 to 10 runs all
     * of them in order, from 6 to 8 only steps 7 and 8. Order matters because step 5 inserts into
     * the table step 4 creates.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 3 && newVersion >= 3) {
            db.execSQL("CREATE TABLE memo_hints (_id INTEGER PRIMARY KEY AUTOINCREMENT,memo TEXT,creation_date LONG NOT NULL);");
            // Seeds hints from the distinct memos already stored in items, with creation_date 0.
            db.execSQL("INSERT INTO memo_hints(memo, creation_date) SELECT DISTINCT memo, 0 FROM items;");
        }
        if (oldVersion < 4 && newVersion >= 4) {
            SchemaInitializer.createCurrencyTable(db);
        }
        if (oldVersion < 5 && newVersion >= 5) {
            // Existing rows get currency_id -1, while rows in a freshly created table have no
            // default and stay null unless set.
            db.execSQL("ALTER TABLE items ADD COLUMN currency_id INTEGER DEFAULT -1");
            db.execSQL("INSERT INTO currencies(_id, name, show_decimal, format, creation_date) VALUES (-101, 'mi', 1, 1, 0);");
            db.execSQL("INSERT INTO currencies(_id, name, show_decimal, format, creation_date) VALUES (-102, 'km', 1, 1, 0);");
        }
        if (oldVersion < 6 && newVersion >= 6) {
            db.execSQL("ALTER TABLE items ADD COLUMN tag_ids TEXT");
            db.execSQL("CREATE TABLE tags (_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,color INTEGER NOT NULL,creation_date LONG NOT NULL);");
        }
        if (oldVersion < 7 && newVersion >= 7) {
            // SQLite requires a default when adding a NOT NULL column, so rows that predate these
            // columns read -1 for year, month and day.
            db.execSQL("ALTER TABLE items ADD COLUMN year INTEGER NOT NULL DEFAULT -1");
            db.execSQL("ALTER TABLE items ADD COLUMN month INTEGER NOT NULL DEFAULT -1");
            db.execSQL("ALTER TABLE items ADD COLUMN day INTEGER NOT NULL DEFAULT -1");
        }
        if (oldVersion < 8 && newVersion >= 8) {
            db.execSQL("ALTER TABLE items ADD COLUMN tag2_ids TEXT");
        }
        if (oldVersion < 9 && newVersion >= 9) {
            db.execSQL("CREATE INDEX IF NOT EXISTS items_cat_date_amount_cur ON items (category_id, item_date, amount, currency_id);");
            db.execSQL("CREATE INDEX IF NOT EXISTS items_cat_date ON items(category_id, item_date);");
            db.execSQL("CREATE INDEX IF NOT EXISTS items_date ON items(item_date);");
        }
        if (oldVersion < 10 && newVersion >= 10) {
            // Items that predate series keep a null series_id.
            db.execSQL("ALTER TABLE items ADD COLUMN series_id INTEGER");
            db.execSQL("CREATE TABLE series (_id INTEGER PRIMARY KEY AUTOINCREMENT, start_date INTEGER NOT NULL, end_date INTEGER NOT NULL, freq INTEGER NOT NULL, interval INTEGER NOT NULL, day INTEGER NOT NULL, category_id INTEGER NOT NULL, amount INTEGER NOT NULL, memo TEXT, currency_id INTEGER, tag_ids TEXT, creation_date LONG NOT NULL);");
            db.execSQL("CREATE INDEX IF NOT EXISTS items_series_id ON items(series_id);");
            db.execSQL("CREATE INDEX IF NOT EXISTS series_start_end_date ON series(start_date, end_date);");
        }
    }
}
