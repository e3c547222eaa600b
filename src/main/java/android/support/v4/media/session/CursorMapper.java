package android.support.v4.media.session;

import android.database.Cursor;

import app.settings.Currency;
import app.settings.DecimalSeparator;

/**
 * Reads the currencies row under the cursor.
 */
public final class CursorMapper {
    private CursorMapper() {
    }

    public static Currency readCurrency(Cursor cursor) {
        int format = cursor.getInt(cursor.getColumnIndexOrThrow("format"));
        DecimalSeparator separator = null;
        for (DecimalSeparator candidate : DecimalSeparator.values()) {
            if (candidate.code == format) {
                separator = candidate;
            }
        }
        return new Currency(cursor.getInt(cursor.getColumnIndexOrThrow("_id")),
                cursor.getString(cursor.getColumnIndexOrThrow("name")),
                cursor.getInt(cursor.getColumnIndexOrThrow("show_decimal")) != 0, separator);
    }
}
