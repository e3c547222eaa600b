/*
 * Runs the CSV and QIF exporters on the same two items. One is in USD with a quoted note and two
 * tags; the other uses key -102 and has a tag in the second tag set. Each exporter writes 2024 to
 * a byte stream, must report 2 items, and its whole text is compared, CRLF endings included.
 */
package export;

import static org.junit.Assert.assertEquals;

import android.util.SparseIntArray;

import app.database.CategoryDao;
import app.database.CurrencyDao;
import app.database.ItemSeriesDao;
import app.database.TagDao;
import app.format.DateOrder;
import app.settings.DecimalSeparator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ExporterTest {

    @Before
    public void twoItems() {
        ItemSeriesDao dao = ItemSeriesDao.sInstance;
        SparseIntArray work = new SparseIntArray();
        work.put(TagDao.sTagDao.insertTag(-1, "Work"), 1);
        SparseIntArray trip = new SparseIntArray();
        trip.put(TagDao.sTagDao.insertTag(-1, "Trip"), 1);
        SparseIntArray both = work.clone();
        both.put(trip.keyAt(0), 1);
        int usd = CurrencyDao.instance.insertCurrency("USD", true, DecimalSeparator.DOT_DEC);
        // Month index 2 exports as 3/7/2024, and 123456 in USD as 1,234.56.
        dao.insertItem(2024 << 9 | 2 << 5 | 7, 123456, CategoryDao.instance.insertCategory("Food"), "Lunch \"big\"", usd, both, null, 1L, 0);
        dao.insertItem(2024 << 9 | 5 << 5 | 30, -250, CategoryDao.instance.insertCategory("Salary"), "", -102, null, trip, 2L, 0);
    }

    private static String write(Exporter exporter, boolean exportItemTags) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Months are zero-based here too: 0/1 to 11/31 spans all of 2024.
        assertEquals(2, exporter.writeTo(ItemSeriesDao.sInstance, 2024, 0, 1, 2024, 11, 31, -1, new SparseIntArray(),
                DateOrder.MDY, '/', exportItemTags, null, out));
        return out.toString();
    }

    @Test
    public void csv() {
        assertEquals("3/7/2024,\"Food\",\"1,234.56\",\"USD\",\"Lunch \"\"big\"\"\",\"Work,Trip\",\"\"\r\n"
                + "6/30/2024,\"Salary\",\"-25.0\",\"km\",\"\",\"\",\"Trip\"\r\n", write(new CsvExporter(), false));
    }

    @Test
    public void qifWithTagsAsPayee() {
        // QIF flips the sign (123456 gives T-1,234.56) and writes the first tag set as payee, so
        // the second item's P is empty.
        assertEquals("!Type:Cash\r\n"
                + "D3/7/2024\r\nLFood\r\nT-1,234.56\r\nMLunch \"big\"\r\nPWork,Trip\r\n^\r\n"
                + "D6/30/2024\r\nLSalary\r\nT25.0\r\nM\r\nP\r\n^\r\n", write(new QifExporter(), true));
    }
}
