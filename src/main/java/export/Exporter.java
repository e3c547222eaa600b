/*
 * Common contract implemented by CsvExporter and QifExporter: an output file name and MIME type, a
 * target file built from a Context, and writeTo, which streams the filtered items out.
 */
package export;

import app.database.ItemSeriesDao;

import app.format.DateOrder;

import android.content.Context;
import android.util.SparseIntArray;

import java.io.File;
import java.io.OutputStream;

public interface Exporter
{
    String getFileName();
    String getMimeType();
    File createFile(Context context);
    int writeTo(ItemSeriesDao dao, int yearFrom, int monthFrom, int dayFrom, int yearTo, int monthTo, int dayTo, int filterCategoryId, SparseIntArray filterTagIds, DateOrder dateOrder, char dateSeparator, boolean exportItemTags, File fileOut, OutputStream osOut);
}
