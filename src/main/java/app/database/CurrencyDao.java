/*
 * Reads and writes the currencies table and supplies NO_CURRENCY (id -1, name "--") as the
 * fallback value. loadById maps one row through CursorMapper.readCurrency, and insertCurrency
 * writes a row with the current time and puts the result into the cache of
 * CurrencyRegistry.sCurrency. findFirstOrDefault prefers rows with positive ids and falls back to
 * getFirst, which throws when the table is empty. The static loadCurrencies reads through the
 * static instance, so that field must be set before it is called.
 */
package app.database;

import app.settings.Currency;
import app.settings.DecimalSeparator;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import kotlin.io.CloseableKt;

import java.util.HashMap;

public final class CurrencyDao extends DbEntityLoader {
    public static CurrencyDao instance = null;
    public static final String[] COLUMNS_FULL = {"_id", "name", "show_decimal", "format", "creation_date"};
    public static final String[] COLUMNS_SHORT = {"_id", "name", "show_decimal", "format"};
    public static final String[] COLUMNS_ID_NAME = {"_id", "name"};
    public static final Currency NO_CURRENCY = new Currency(-1, "--", true, DecimalSeparator.DOT_DEC);

    @Override
    public final Object getDefaultItem() {
        return NO_CURRENCY;
    }

    @Override
    public final Object loadById(int id) {
        // The short column list leaves out creation_date, which readCurrency does not need for
        // this lookup.
        String[] strArr = COLUMNS_SHORT;
        String[] values = {String.valueOf(id)};
        Cursor cursor = database.query("currencies", strArr, "_id= ?", values, null, null, null);
        Throwable throwable = null;
        try {
            Currency currency = null;
            if (cursor.moveToNext()) {
                currency = CursorMapper.readCurrency(cursor);
            }
            return currency;
        } catch (Throwable t) {
            throwable = t;
            throw t;
        } finally {
            CloseableKt.closeFinally(cursor, throwable);
        }
    }

    public CurrencyDao(SQLiteDatabase db) {
        super(db);
    }

    public final int insertCurrency(String name, boolean showDecimal, DecimalSeparator sep) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("show_decimal", Integer.valueOf(showDecimal ? 1 : 0));
        // The separator is stored as its numeric code in the format column.
        values.put("format", Integer.valueOf(sep.code));
        values.put("creation_date", Long.valueOf(System.currentTimeMillis()));
        int id = (int) database.insert("currencies", null, values);
        CurrencyRegistry currencyRegistry = CurrencyRegistry.sCurrency;
        ((SparseArray) currencyRegistry.cache).put(id, new Currency(id, name, showDecimal, sep));
        return id;
    }

    public final Currency findFirstOrDefault() {
        // "_id > 0" skips the seeded negative-id rows, and ordering by _id yields the earliest
        // user currency. With only rows -101 and -102 present this finds nothing and getFirst
        // returns -102, the lowest id.
        Cursor query = database.query("currencies", COLUMNS_FULL, "_id > 0", null, null, null, "_id");
        Throwable throwable = null;
        Cursor c3 = query;
        try {
            Currency currency = c3.moveToNext() ? CursorMapper.readCurrency(c3) : getFirst();
            return currency;
        } catch (Throwable t) {
            throwable = t;
            throw t;
        } finally {
            CloseableKt.closeFinally(c3, throwable);
        }
    }

    public final Currency getFirst() {
        Cursor cursor = database.query("currencies", COLUMNS_FULL, null, null, null, null, "_id");
        Throwable throwable = null;
        try {
            if (!cursor.moveToNext()) {
                // An empty table has no fallback row, so the caller gets an IllegalStateException
                // instead of null.
                throw new IllegalStateException();
            }
            Currency currency = CursorMapper.readCurrency(cursor);
            return currency;
        } catch (Throwable t) {
            throwable = t;
            throw t;
        } finally {
            CloseableKt.closeFinally(cursor, throwable);
        }
    }

    /**
     * Name to id of every currency, the built-in ones included; a repeated name keeps the highest
     * id.
     */
    public static HashMap<String, Integer> loadCurrencies() {
        // Reads through the static instance, which is null until set elsewhere.
        Cursor cursor = instance.database.query("currencies", COLUMNS_ID_NAME, null, null, null, null, "_id");
        HashMap<String, Integer> currencies = new HashMap<>();
        try {
            while (cursor.moveToNext()) {
                // Indexes follow COLUMNS_ID_NAME: 0 is _id and 1 is name.
                currencies.put(cursor.getString(1), cursor.getInt(0));
            }
        } finally {
            cursor.close();
        }
        return currencies;
    }
}
