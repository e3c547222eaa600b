/*
 * Creates the currencies table with an autoincrement _id, a name, show_decimal and format
 * integers, and a creation_date; nothing else is created here.
 */
package schema;

import android.database.sqlite.SQLiteDatabase;

/**
 * Creates the currencies table; its built-in rows are inserted by the caller.
 */
public final class SchemaInitializer {
    private SchemaInitializer() {
    }

    public static void createCurrencyTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE currencies (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, show_decimal INTEGER NOT NULL, format INTEGER NOT NULL, creation_date LONG NOT NULL);");
    }
}
