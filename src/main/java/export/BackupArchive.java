/*
 * Builds and restores backups: write zips the raw database file and a serialized copy of the
 * default preferences under two fixed entry names. Restoring takes three steps in order: unpack
 * extracts both entries to files, restoreDatabase copies table rows from the extracted database
 * into the open one, and restorePreferences replaces the default preferences. The database and
 * preference steps report their outcome as string resource ids, while unpack returns a boolean.
 */
package export;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import app.database.CurrencyRegistry;
import app.database.ItemSeriesDao;

import com.velbenor.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import kotlin.io.ByteStreamsKt;

/**
 * A backup: a zip of the database and the default preferences, written, unpacked and restored.
 */
public final class BackupArchive {
    /** Zip entries of a backup: the database file and the default preferences. */
    public static final String DB_ENTRY = "data";
    public static final String PREFS_ENTRY = "prefs";
    /** Tables a restore copies from the backup's database. */
    public static final String[] TABLES = {"categories", "currencies", "tags", "series", "items", "memo_hints"};

    private BackupArchive() {
    }

    /**
     * Writes a backup zip of the database "data" and the default preferences to file, or to out
     * when file is null. Returns R.string.backup_successful or R.string.backup_failed.
     */
    public static int write(Context context, File file, OutputStream out) {
        try {
            // Closing the zip in the finally below also closes the stream under it, so a caller's
            // out is closed on return, success or not.
            ZipOutputStream zip = new ZipOutputStream(file != null ? new FileOutputStream(file) : out);
            try {
                zip.putNextEntry(new ZipEntry(DB_ENTRY));
                // Copies the raw file of the database named "data" byte for byte as it sits on
                // disk.
                InputStream db = new FileInputStream(context.getDatabasePath("data"));
                try {
                    ByteStreamsKt.copyTo(db, zip, 8192);
                } finally {
                    db.close();
                }
                zip.closeEntry();
                zip.putNextEntry(new ZipEntry(PREFS_ENTRY));
                SharedPreferences prefs = context.getSharedPreferences(android.preference.PreferenceManager.getDefaultSharedPreferencesName(context), 0);
                // The object stream is flushed but not closed: closing it would close the zip
                // before the entry is finished, and without the flush its buffered bytes would
                // miss the entry.
                ObjectOutputStream prefsOut = new ObjectOutputStream(zip);
                // The values go into a HashMap so the written object is a serializable map that
                // restorePreferences reads back with one readObject.
                prefsOut.writeObject(new HashMap<>(prefs.getAll()));
                prefsOut.flush();
                zip.closeEntry();
            } finally {
                zip.close();
            }
            return R.string.backup_successful;
        } catch (IOException e) {
            Log.e("velbenor", "Backup failed", e);
            return R.string.backup_failed;
        }
    }

    /**
     * Unpacks a backup zip, read from zipFile or from in when zipFile is null, into dbOut and
     * prefsOut. Returns false when the zip is corrupted or lacks one of the two entries.
     */
    public static boolean unpack(File zipFile, InputStream in, File dbOut, File prefsOut) {
        boolean db = false;
        boolean prefs = false;
        try {
            ZipInputStream zip = new ZipInputStream(zipFile != null ? new FileInputStream(zipFile) : in);
            try {
                ZipEntry entry;
                while ((entry = zip.getNextEntry()) != null) {
                    boolean isDb = DB_ENTRY.equals(entry.getName());
                    // Entries with other names are skipped unread; getNextEntry moves past their
                    // data.
                    if (!isDb && !PREFS_ENTRY.equals(entry.getName())) {
                        continue;
                    }
                    // A repeated entry name overwrites the file written for the earlier one.
                    OutputStream out = new FileOutputStream(isDb ? dbOut : prefsOut);
                    try {
                        ByteStreamsKt.copyTo(zip, out, 8192);
                    } finally {
                        out.close();
                    }
                    db |= isDb;
                    prefs |= !isDb;
                }
            } finally {
                zip.close();
            }
        } catch (IOException e) {
            Log.w("velbenor", "Corrupted backup", e);
            return false;
        }
        // Both entries must have been seen: a zip holding only the database gives false.
        return db && prefs;
    }

    /**
     * Replaces the tables' rows with those of the unpacked backup database. Returns
     * R.string.message_restore_needed (the preferences are still to restore) or
     * R.string.restore_failed, leaving the data as it was.
     */
    public static int restoreDatabase(Context context, File dbFile) {
        SQLiteDatabase db = ItemSeriesDao.sInstance.database;
        try {
            // The backup is attached under the schema name backup so one connection can copy
            // between the two; this happens before the transaction because SQLite refuses ATTACH
            // inside one.
            db.execSQL("ATTACH DATABASE ? AS backup", new Object[]{dbFile.getPath()});
        } catch (SQLException e) {
            Log.e("velbenor", "Cannot open the backup database", e);
            return R.string.restore_failed;
        }
        try {
            // All tables are replaced in one transaction, so a failure on any table rolls back the
            // deletes of the ones before it.
            db.beginTransaction();
            try {
                for (String table : TABLES) {
                    String columns = commonColumns(db, table);
                    // With no shared columns the table is left as it is rather than emptied;
                    // columns missing from the backup get their defaults on insert.
                    if (columns != null) {
                        db.delete(table, null, null);
                        db.execSQL("INSERT INTO main." + table + " (" + columns + ") SELECT " + columns + " FROM backup." + table);
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (SQLException e) {
            Log.e("velbenor", "Restore failed", e);
            return R.string.restore_failed;
        } finally {
            // Detaching runs after endTransaction, whether the copy succeeded or not, since SQLite
            // also refuses DETACH inside a transaction.
            db.execSQL("DETACH DATABASE backup");
        }
        // Cached rows may now be outdated, so the four caches are emptied, only after a successful
        // copy.
        CurrencyRegistry.sCategory.cache.clear();
        CurrencyRegistry.sCurrency.cache.clear();
        CurrencyRegistry.sTag.cache.clear();
        CurrencyRegistry.sSeries.cache.clear();
        return R.string.message_restore_needed;
    }

    /**
     * The columns that the table has in both databases, comma-separated, or null when the backup
     * lacks the table.
     */
    public static String commonColumns(SQLiteDatabase db, String table) {
        ArrayList<String> columns = new ArrayList<>();
        Cursor main = db.rawQuery("PRAGMA main.table_info(" + table + ")", null);
        try {
            while (main.moveToNext()) {
                columns.add(main.getString(main.getColumnIndexOrThrow("name")));
            }
        } finally {
            main.close();
        }
        ArrayList<String> common = new ArrayList<>();
        Cursor backup = db.rawQuery("PRAGMA backup.table_info(" + table + ")", null);
        try {
            while (backup.moveToNext()) {
                String name = backup.getString(backup.getColumnIndexOrThrow("name"));
                // The list keeps the backup's column order and serves as both the insert and the
                // select column list, so positions line up. Example: main has _id,name,color and
                // backup _id,name, giving "_id,name".
                if (columns.contains(name)) {
                    common.add(name);
                }
            }
        } finally {
            backup.close();
        }
        return common.isEmpty() ? null : TextUtils.join(",", common);
    }

    /**
     * Replaces the default preferences with those of the unpacked backup. Returns
     * R.string.message_backup_restored or R.string.restore_failed.
     */
    @SuppressWarnings("unchecked")
    public static int restorePreferences(Context context, File prefsFile) {
        Map<String, ?> values;
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(prefsFile));
            try {
                values = (Map<String, ?>) in.readObject();
            } finally {
                in.close();
            }
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            Log.e("velbenor", "Cannot read the backed-up preferences", e);
            return R.string.restore_failed;
        }
        // clear makes keys absent from the backup disappear; the put calls go to the same editor,
        // and commit writes them all at once.
        SharedPreferences.Editor editor = context.getSharedPreferences(android.preference.PreferenceManager.getDefaultSharedPreferencesName(context), 0).edit().clear();
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(entry.getKey(), (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(entry.getKey(), (Float) value);
            } else if (value instanceof Set) {
                editor.putStringSet(entry.getKey(), (Set<String>) value);
            } else {
                editor.putString(entry.getKey(), (String) value);
            }
        }
        editor.commit();
        return R.string.message_backup_restored;
    }
}
