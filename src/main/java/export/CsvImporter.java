/*
 * Imports items from CSV: readRecord splits the file into records, and each row's category,
 * currency and tag names are resolved through name-to-id maps, with missing ones inserted on the
 * spot. Everything, including the optional wipe, runs in one database transaction, so a failure
 * anywhere leaves the data unchanged and clears the caches that may hold rolled-back rows. Amounts
 * are read by stripping every character but digits and minus, so "-1,234.50" becomes -123450.
 */
package export;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.SparseIntArray;

import app.database.CurrencyDao;
import app.database.CurrencyRegistry;
import app.database.ItemSeriesDao;
import app.database.TagDao;
import app.format.AmountFormatUtils;
import app.format.DateOrder;
import app.format.ViewFormatter;
import app.settings.DecimalSeparator;
import app.widget2.WidgetViewUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;

/**
 * Reads back the CSV files that CsvExporter writes.
 */
public final class CsvImporter {
    private CsvImporter() {
    }

    /**
     * Imports the items of a CSV file as CsvExporter writes it: date, category, amount, currency,
     * memo, tags, tags2. Categories, currencies and tags are matched by name and created when
     * missing. With wipe, all items are deleted first. Returns the number of imported items, or -1
     * when the file cannot be read, in which case nothing is changed.
     */
    public static int importFile(File file, boolean wipe, DateOrder dateOrder, char dateSeparator) {
        ItemSeriesDao dao = ItemSeriesDao.sInstance;
        SQLiteDatabase db = dao.database;
        int count = 0;
        // The transaction starts before the file is opened, so even a missing file ends through
        // the catch with -1.
        db.beginTransaction();
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            try {
                if (wipe) {
                    dao.deleteAllItems();
                }
                // The maps gain each row created below, so a name repeated in the file is inserted
                // only once.
                HashMap<String, Integer> categories = WidgetViewUtils.loadCategories();
                HashMap<String, Integer> currencies = CurrencyDao.loadCurrencies();
                HashMap<String, Integer> tags = TagDao.loadTags();
                // Both sparse arrays are reused for every record; readTags empties them first.
                SparseIntArray tagIds = new SparseIntArray();
                SparseIntArray tag2Ids = new SparseIntArray();
                GregorianCalendar date = new GregorianCalendar();
                ArrayList<String> fields = new ArrayList<>();
                while (readRecord(reader, fields)) {
                    date.setTime(ViewFormatter.parseDate(fields.get(0), dateOrder, dateSeparator));
                    String category = fields.get(1);
                    Integer categoryId = categories.get(category);
                    if (categoryId == null) {
                        categoryId = WidgetViewUtils.getCategoryDao().insertCategory(category);
                        categories.put(category, categoryId);
                    }
                    // The amount is written with the currency's grouping and decimals, so its
                    // digits are the stored value.
                    int amount = Integer.parseInt(fields.get(2).replaceAll("[^-0-9]", ""));
                    String currency = fields.get(3);
                    Integer currencyId = currencies.get(currency);
                    if (currencyId == null) {
                        // A currency first seen here is created with decimals shown and a dot as
                        // decimal separator.
                        currencyId = CurrencyDao.instance.insertCurrency(currency, true, DecimalSeparator.DOT_DEC);
                        currencies.put(currency, currencyId);
                    }
                    readTags(fields.get(5), tags, tagIds);
                    readTags(fields.get(6), tags, tag2Ids);
                    // The item gets the current time as creation date and series id 0.
                    dao.insertItem(AmountFormatUtils.toDateInt(date), amount, categoryId, fields.get(4), currencyId, tagIds, tag2Ids, System.currentTimeMillis(), 0);
                    count++;
                }
            } finally {
                reader.close();
            }
            db.setTransactionSuccessful();
        } catch (IOException | ParseException | RuntimeException e) {
            Log.e("velbenor", "Import failed", e);
            count = -1;
        } finally {
            db.endTransaction();
        }
        // Caches are cleared only on failure: after success they hold rows that were really
        // inserted.
        if (count < 0) {
            // Entries of rows that were rolled back must not stay cached.
            CurrencyRegistry.sCategory.cache.clear();
            CurrencyRegistry.sCurrency.cache.clear();
            CurrencyRegistry.sTag.cache.clear();
        }
        return count;
    }

    /**
     * Fills ids with the ids of the comma-separated tag names, creating missing tags.
     */
    public static void readTags(String names, HashMap<String, Integer> tags, SparseIntArray ids) {
        ids.clear();
        // Empty names are skipped: "a,,b" yields a and b, and an empty field adds no tags.
        for (String name : names.split(",")) {
            if (name.length() != 0) {
                Integer id = tags.get(name);
                if (id == null) {
                    // New tags get opaque black, as in the sync import.
                    id = TagDao.sTagDao.insertTag(-0x1000000, name);
                    tags.put(name, id);
                }
                // The tag id is the key; the value 1 only marks it present, so a repeated name
                // counts once.
                ids.put(id, 1);
            }
        }
    }

    /**
     * Reads one CSV record into fields: comma-separated, fields optionally quoted with '"' and
     * inner quotes doubled, lines ending in CR LF or LF. Returns false at the end of the input.
     */
    public static boolean readRecord(BufferedReader reader, ArrayList<String> fields) throws IOException {
        fields.clear();
        StringBuilder sb = new StringBuilder();
        boolean quoted = false;
        int c;
        while ((c = reader.read()) != -1) {
            if (quoted) {
                if (c != '"') {
                    sb.append((char) c);
                    continue;
                }
                // A quote inside a quoted part needs one character of lookahead: another quote
                // appends a literal one, anything else ends the quoted part and is pushed back
                // with reset to be read normally. Example: the field "a""b" gives a"b.
                reader.mark(1);
                if (reader.read() == '"') {
                    sb.append('"');
                } else {
                    quoted = false;
                    reader.reset();
                }
            } else if (c == '"') {
                quoted = true;
            } else if (c == ',') {
                fields.add(sb.toString());
                sb.setLength(0);
            } else if (c == '\n') {
                fields.add(sb.toString());
                return true;
            } else if (c != '\r') {
                sb.append((char) c);
            }
        }
        // End of input with nothing read returns false; a last line without a line break still
        // yields its record.
        if (sb.length() == 0 && fields.isEmpty()) {
            return false;
        }
        fields.add(sb.toString());
        return true;
    }
}
