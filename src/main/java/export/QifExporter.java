/*
 * Writes the same filtered expense items as the CSV export, but in QIF form. The output is a
 * !Type:Cash header, then one record per item. Each record is a set of single-letter lines (D
 * date, L category, T amount, M memo, and optionally P tags) closed by a ^ line, with every line
 * ending in CRLF. writeTo packs the date bounds, queries through the DAO with CsvFormat.COLUMNS,
 * resolves names through CurrencyRegistry, and reuses one StringBuilder for every formatted value.
 * Values are written unquoted.
 */
package export;

import app.database.CurrencyRegistry;
import app.database.ItemSeriesDao;

import app.format.AmountFormat;
import app.format.DateOrder;
import app.format.TagBinder;
import app.format.ViewFormatter;
import app.format.YearFormat;

import app.settings.Category;
import app.settings.Currency;
import app.settings.Tag;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.util.SparseIntArray;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.GregorianCalendar;

// Export to QIF

public final class QifExporter implements Exporter
{
    /**
     * Written once, before any record, even when the query returns no rows.
     */
    public static final char[] HEADER = "!Type:Cash".toCharArray();
    public static final char[] NEWLINE = {'\r', '\n'};

    @Override
    public File createFile(Context context)
    {
        Intrinsics.checkNotNullParameter(context, "context");
        return new File(context.getCacheDir(), getFileName());
    }

    @Override
    public String getFileName()
    {
        Calendar calendar = new GregorianCalendar();

        return String.format("expenses-%d%02d%02d-%02d%02d.qif",
                calendar.get(Calendar.YEAR),
                1 + calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE));
    }

    @Override
    public String getMimeType()
    {
        return "text/qif";
    }

    @Override
    public int writeTo(ItemSeriesDao dao, int yearFrom, int monthFrom, int dayFrom, int yearTo, int monthTo, int dayTo, int filterCategoryId, SparseIntArray filterTagIds, DateOrder dateOrder, char dateSeparator, boolean exportItemTags, File fileOut, OutputStream osOut)
    {
        char[] nl = NEWLINE;

        Intrinsics.checkNotNullParameter(filterTagIds, "tagMap");
        BufferedWriter bw = null;
        Cursor cursor = null;
        try
        {
            bw = new BufferedWriter((osOut != null) ? new OutputStreamWriter(osOut) : new FileWriter(fileOut));
            bw.write(HEADER);
            bw.write(nl);

            // The date bounds are packed the same way as in the CSV export, year<<9 | month<<5 |
            // day, so year 10, month 3, day 15 becomes 5231.
            int start = (yearFrom << 9) | (monthFrom << 5) | dayFrom;
            int end = (yearTo << 9) | (monthTo << 5) | dayTo;
            cursor = dao.queryItemsFiltered(CsvFormat.COLUMNS, filterCategoryId, start, end, 0, filterTagIds, false, false, null, 0, true);

            int idxDate = cursor.getColumnIndex("item_date");
            int idxCategory = cursor.getColumnIndex("category_id");
            int idxMemo = cursor.getColumnIndex("memo");
            int idxAmount = cursor.getColumnIndex("amount");
            int idxCurrency = cursor.getColumnIndex("currency_id");
            int idxTagIds = cursor.getColumnIndex("tag_ids");
            StringBuilder sb = new StringBuilder();
            SparseIntArray tagIds = new SparseIntArray();

            int n = 0;
            while (cursor.moveToNext())
            {
                n++;

                // Each field is a one-letter code followed directly by its value on the same line.
                bw.write('D');
                int d = cursor.getInt(idxDate);
                YearFormat yf = YearFormat.YEAR_FORMAT_LONG;
                sb.setLength(0);
                ViewFormatter.appendDate(d, dateOrder, dateSeparator, yf, sb);
                bw.write(sb.toString());
                bw.write(nl);

                bw.write('L');
                Category le = CurrencyRegistry.sCategory.get(cursor.getInt(idxCategory));
                bw.write(le.name);
                bw.write(nl);

                // we assume all Items are "expenses"
                int v = -cursor.getInt(idxAmount);
                int cid = cursor.getInt(idxCurrency);
                Currency currency = CurrencyRegistry.sCurrency.get(cid);

                // The stored amount was negated above, so a stored 1250 reaches appendAmount as
                // -1250 and the T line carries the opposite sign.
                bw.write('T');
                AmountFormat fmt = ViewFormatter.getAmountFormat(currency);
                sb.setLength(0);
                bw.write(fmt.appendAmount(v, true, sb).toString());
                bw.write(nl);

                bw.write('M');
                bw.write(cursor.getString(idxMemo));
                bw.write(nl);

                // Only the first tag column is used here, and when the flag is set a P line is
                // written even if no tag is kept, which leaves that line empty.
                if (exportItemTags)
                {
                    // tags go to the 'P' line
                    sb.setLength(0);
                    // Tag names are joined with commas, and registry entries whose id is 0 or
                    // below are skipped; for example, Food and Trip give PFood,Trip.
                    TagBinder.parseTagIds(tagIds, cursor.getString(idxTagIds));
                    int count = tagIds.size();
                    boolean comma = false;

                    for (int i = 0; i < count; i++)
                    {
                        int id = tagIds.keyAt(i);
                        Tag tagEntry = CurrencyRegistry.sTag.get(id);
                        if (tagEntry.id <= 0)
                        {
                            continue;
                        }

                        if (comma)
                        {
                            sb.append(',');
                        }
                        else
                        {
                            comma = true;
                        }

                        sb.append(tagEntry.name);
                    }

                    bw.write('P');
                    bw.write(sb.toString());
                    bw.write(nl);
                }

                // The ^ line ends the record whether or not a P line was written.
                bw.write('^');
                bw.write(nl);
            }

            // Returns the record count, which does not include the header; an IOException is
            // logged, and the method then returns -1.
            return n;
        }
        catch (IOException e)
        {
            Log.e("VelbeNor", e.toString());
        }
        finally
        {
            // The cursor is closed first, then closing the writer flushes it; a failure there
            // escapes unchecked and overrides the return value.
            if (cursor != null)
            {
                cursor.close();
            }
            if (bw != null)
            {
                try
                {
                    bw.close();
                }
                catch (IOException e)
                {
                    throw rethrowUnchecked(e);
                }
            }
        }

        return -1;
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
    {
        // With T inferred as RuntimeException the cast is unchecked, so the checked exception is
        // thrown unchanged and nothing is ever returned.
        throw (T) thrown;
    }
}
