/*
 * Writes filtered expense items to CSV, with one row per item ended by CRLF. writeTo packs the
 * date bounds and runs a filtered query through the DAO. For each cursor row it looks up category,
 * currency and tag names in CurrencyRegistry and writes seven fields: date, category, amount,
 * currency, memo, tags and second tags. One StringBuilder and one SparseIntArray are reused for
 * every field and row, so each use clears the builder first.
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

public final class CsvExporter implements Exporter
{
    public static final char[] NEWLINE = {'\r', '\n'};

    /**
     * Turns a tag-id string into one quoted CSV field of tag names joined by commas; for example,
     * tags named Food and Trip give "Food,Trip". Registry entries with id 0 or below are skipped,
     * and if no tag is kept the field is an empty pair of quotes. The builder is cleared first
     * because the caller shares it with other fields.
     */
    public static void writeTags(BufferedWriter bw, StringBuilder sb, SparseIntArray tagIds2, String tagIds) throws IOException
    {
        sb.setLength(0);
        TagBinder.parseTagIds(tagIds2, tagIds);
        int count = tagIds2.size();
        boolean comma = false;

        for (int i = 0; i < count; i++)
        {
            int id = tagIds2.keyAt(i);
            Tag le = CurrencyRegistry.sTag.get(id);
            if (le.id <= 0)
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

            sb.append(le.name);
        }

        CsvFormat.writeQuoted(bw, sb.toString());
    }

    @Override
    public File createFile(Context context)
    {
        Intrinsics.checkNotNullParameter(context, "context");
        // Only builds a path in the app cache directory; nothing is created on disk here.
        return new File(context.getCacheDir(), getFileName());
    }

    @Override
    public String getFileName()
    {
        // Uses the current local time, adding 1 because Calendar.MONTH is zero-based; the
        // zero-padded fields give yyyyMMdd-HHmm, so two calls within the same minute return the
        // same name.
        Calendar calendar = new GregorianCalendar();

        return String.format("expenses-%d%02d%02d-%02d%02d.csv",
                calendar.get(Calendar.YEAR),
                1 + calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE));
    }

    @Override
    public String getMimeType()
    {
        return "text/csv";
    }

    @Override
    public int writeTo(ItemSeriesDao dao, int yearFrom, int monthFrom, int dayFrom, int yearTo, int monthTo, int dayTo, int filterCategoryId, SparseIntArray filterTagIds, DateOrder dateOrder, char dateSeparator, boolean exportItemTags, File fileOut, OutputStream osOut)
    {
        Intrinsics.checkNotNullParameter(filterTagIds, "tagMap");
        BufferedWriter bw = null;
        Cursor cursor = null;
        try
        {
            // When an output stream is given it wins over fileOut; both writers use the platform
            // default charset.
            bw = new BufferedWriter((osOut != null) ? new OutputStreamWriter(osOut) : new FileWriter(fileOut));

            // Dates are packed as year<<9 | month<<5 | day, which leaves 5 bits for day and 4 for
            // month so that integer order follows calendar order; year 10, month 3, day 15 gives
            // 5120 + 96 + 15 = 5231.
            int start = (yearFrom << 9) | (monthFrom << 5) | dayFrom;
            int end = (yearTo << 9) | (monthTo << 5) | dayTo;
            cursor = dao.queryItemsFiltered(CsvFormat.COLUMNS, filterCategoryId, start, end, 0, filterTagIds, false, false, null, 0, true);

            int idxDate = cursor.getColumnIndex("item_date");
            int idxCategory = cursor.getColumnIndex("category_id");
            int idxMemo = cursor.getColumnIndex("memo");
            int idxAmount = cursor.getColumnIndex("amount");
            int idxCurrency = cursor.getColumnIndex("currency_id");
            int idxTagIds = cursor.getColumnIndex("tag_ids");
            int idxTagIds2 = cursor.getColumnIndex("tag2_ids");
            StringBuilder sb = new StringBuilder();
            SparseIntArray tagIds2 = new SparseIntArray();

            int n = 0;
            while (cursor.moveToNext())
            {
                n++;

                int d = cursor.getInt(idxDate);
                YearFormat yf = YearFormat.YEAR_FORMAT_LONG;
                sb.setLength(0);
                // The stored date int is passed as is, written in the caller's field order and
                // separator with a long year, and is left unquoted.
                ViewFormatter.appendDate(d, dateOrder, dateSeparator, yf, sb);
                bw.write(sb.toString());
                bw.write(',');

                Category le = CurrencyRegistry.sCategory.get(cursor.getInt(idxCategory));
                CsvFormat.writeQuoted(bw, le.name);
                bw.write(',');

                // The amount text comes from the currency's own AmountFormat, and quoting keeps
                // the field whole even if that text contains a comma.
                int v = cursor.getInt(idxAmount);
                int cid = cursor.getInt(idxCurrency);
                Currency currency = CurrencyRegistry.sCurrency.get(cid);
                AmountFormat fmt = ViewFormatter.getAmountFormat(currency);
                sb.setLength(0);
                fmt.appendAmount(v, true, sb);
                CsvFormat.writeQuoted(bw, sb.toString());
                bw.write(',');

                CsvFormat.writeQuoted(bw, currency.name);
                bw.write(',');

                String memo = cursor.getString(idxMemo);
                CsvFormat.writeQuoted(bw, memo);
                bw.write(',');

                String tagIds = cursor.getString(idxTagIds);
                writeTags(bw, sb, tagIds2, tagIds);
                bw.write(',');

                // Both tag columns share the scratch array; the last field ends the row with
                // NEWLINE instead of a comma.
                String tagIds_2 = cursor.getString(idxTagIds2);
                writeTags(bw, sb, tagIds2, tagIds_2);
                bw.write(NEWLINE);
            }

            // Returns the number of rows written; an IOException while writing is logged, and the
            // method then returns -1.
            return n;
        }
        catch (IOException e)
        {
            Log.e("VelbeNor", e.toString());
        }
        finally
        {
            // The cursor is closed before the writer, and closing the writer flushes buffered
            // text; if that close fails, its IOException escapes unchecked and replaces the return
            // value.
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
        // T is inferred as RuntimeException at the call site, so the cast is unchecked and the
        // original checked exception is thrown unchanged; the method never returns, and the
        // caller's throw only satisfies the compiler.
        throw (T) thrown;
    }
}
