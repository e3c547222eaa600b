/*
 * Tests CSV import both by round trip and by failure. export writes every 2024 item through
 * CsvExporter to a file and returns its text. The first test exports a varied set, empties the
 * tables and registry caches, imports the file with wipe selected and expects the same export
 * back. The second expects a file that is not a whole export, or a stream that breaks off, to fail
 * with nothing changed even though wipe was selected.
 */
package com.velbenor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.SparseIntArray;

import app.database.CategoryDao;
import app.database.CurrencyDao;
import app.database.CurrencyRegistry;
import app.database.ItemSeriesDao;
import app.database.TagDao;
import app.format.DateOrder;
import app.widget2.WidgetViewUtils;
import app.settings.DecimalSeparator;
import export.CsvExporter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ImportActivityTest {

    private static String export(File file) throws Exception {
        // Spans month 0 day 1 to month 11 day 31 of 2024, so both test dates fall inside.
        new CsvExporter().writeTo(ItemSeriesDao.sInstance, 2024, 0, 1, 2024, 11, 31, -1, new SparseIntArray(),
                DateOrder.MDY, '/', false, file, null);
        return new String(Files.readAllBytes(file.toPath()));
    }

    @Test
    public void anExportedCsvImportedIntoAnEmptyDatabaseGivesTheSameRows() throws Exception {
        ItemSeriesDao dao = ItemSeriesDao.sInstance;
        int food = CategoryDao.instance.insertCategory("Food");
        int usd = CurrencyDao.instance.insertCurrency("USD", true, DecimalSeparator.DOT_DEC);
        SparseIntArray tags = new SparseIntArray();
        tags.put(TagDao.sTagDao.insertTag(-1, "Work"), 1);
        tags.put(TagDao.sTagDao.insertTag(-1, "Trip"), 1);
        // Dates pack year shifted by 9 bits, month by 5, and the day; the second test's export
        // shows 2024 << 9 | 2 << 5 | 7 as 3/7/2024. The note has a quote and a comma, so CSV
        // quoting must survive the round trip.
        dao.insertItem(2024 << 9 | 2 << 5 | 7, 123456, food, "Lunch \"big\", late", usd, tags, null, 1L, 0);
        // A negative amount and a second category, with the tag map passed in a different argument
        // than for the first item.
        dao.insertItem(2024 << 9 | 5 << 5 | 30, -250, CategoryDao.instance.insertCategory("Salary"), "", -102, null, tags, 2L, 0);

        ImportActivity activity = Robolectric.setupActivity(ImportActivity.class);
        File csv = new File(activity.getCacheDir(), "items.csv");
        String exported = export(csv);
        for (String table : new String[]{"items", "categories", "tags"}) {
            dao.database.delete(table, null, null);
        }
        // Currencies with id 0 or less are kept, and the rest, including USD, are deleted, so the
        // import must recreate USD.
        dao.database.delete("currencies", "_id > 0", null);
        // Cleared so the registries cannot answer with entries of the deleted rows.
        CurrencyRegistry.sCategory.cache.clear();
        CurrencyRegistry.sCurrency.cache.clear();
        CurrencyRegistry.sTag.cache.clear();

        activity.findViewById(R.id.radio_wipe).performClick();
        RestoreActivityTest.pick(activity, R.id.import_button, csv);

        // The toast reports two imported items.
        assertEquals(activity.getString(R.string.import_successful, 2), ShadowToast.getTextOfLatestToast());
        // Re-exporting after the import must give exactly the text exported before.
        assertEquals(exported, export(new File(activity.getCacheDir(), "again.csv")));
    }

    @Test
    public void aFileThatIsNotAnExportChangesNothingEvenWithWipe() throws Exception {
        int food = CategoryDao.instance.insertCategory("Food");
        ItemSeriesDao.sInstance.insertItem(2024 << 9 | 2 << 5 | 7, 1250, food, "Lunch", -102, null, null, 1L, 0);
        ImportActivity activity = Robolectric.setupActivity(ImportActivity.class);
        File csv = new File(activity.getCacheDir(), "other.csv");
        // A valid first row is followed by a line in another format, so the failure comes only
        // after one row could have been read.
        Files.write(csv.toPath(), "3/7/2024,\"Rent\",\"12.00\",\"km\",\"\",\"\",\"\"\r\nname;amount\r\n".getBytes());

        activity.findViewById(R.id.radio_wipe).performClick();
        RestoreActivityTest.pick(activity, R.id.import_button, csv);

        assertEquals(activity.getString(R.string.failed), ShadowToast.getTextOfLatestToast());
        String items = export(new File(activity.getCacheDir(), "after.csv"));
        // The earlier item is still there and alone, so neither the wipe nor the Rent row took
        // effect.
        assertEquals("3/7/2024,\"Food\",\"125.0\",\"km\",\"Lunch\",\"\",\"\"\r\n", items);
        // The Rent category from the valid first row was not created either.
        assertEquals(null, WidgetViewUtils.loadCategories().get("Rent"));

        // nor does a document whose reading breaks off after a whole row
        activity.findViewById(R.id.import_button).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri broken = Uri.parse("content://com.velbenor.test/broken.csv");
        // The stream yields one whole row, then throws on the next read.
        shadowOf(activity.getContentResolver()).registerInputStream(broken, new SequenceInputStream(
                new ByteArrayInputStream("3/7/2024,\"Rent\",\"12.00\",\"km\",\"\",\"\",\"\"\r\n".getBytes()),
                new InputStream() {
                    @Override
                    public int read() throws IOException {
                        throw new IOException("connection lost");
                    }
                }));
        // Returning the broken URI to the pending request starts the import from it.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(broken));
        assertEquals(activity.getString(R.string.failed), ShadowToast.getTextOfLatestToast());
        // After the failed read the export is still exactly the earlier item.
        assertEquals(items, export(new File(activity.getCacheDir(), "broken.csv")));
    }
}
