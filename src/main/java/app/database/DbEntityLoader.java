/*
 * Base for entity loaders that share a database handle and provide an id lookup plus a fallback
 * item.
 */
package app.database;

import android.database.sqlite.SQLiteDatabase;

public abstract class DbEntityLoader {
    public final SQLiteDatabase database;

    public DbEntityLoader(SQLiteDatabase db) {
        this.database = db;
    }

    public abstract Object getDefaultItem();

    public abstract Object loadById(int id);
}
