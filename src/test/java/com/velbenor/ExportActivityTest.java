/*
 * Tests exporting items as CSV or QIF, either shared or written into a document, and holds helpers
 * that BackupActivityTest reuses. read resolves a shared URI to its file in the cache folder.
 * saveToDocument answers the create-document request with a stream the test owns.
 * forgetFileProviderRoots resets FileProvider's static cache before each test. The main test
 * exports one item dated today in each form and compares the exact text, and the other checks that
 * nothing is written when there are no items.
 */
package com.velbenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.database.CategoryDao;
import app.database.ItemSeriesDao;
import app.format.AmountFormatUtils;
import app.format.DateOrder;
import app.format.ViewFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ExportActivityTest {

    /** The shared file, in the cache folder that the file provider serves. */
    static String read(Activity activity, Uri uri) throws Exception {
        // The URI must come from the app's file provider; its last segment is taken as the file
        // name in the cache folder.
        assertEquals("com.velbenor.generic.file.provider", uri.getAuthority());
        return new String(Files.readAllBytes(new File(activity.getCacheDir(), uri.getLastPathSegment()).toPath()));
    }

    /** FileProvider keeps the roots of the first test's data folder; each test has its own. */
    @org.junit.Before
    public void forgetFileProviderRoots() throws Exception {
        // Reached by reflection because the field is not public; the map is cleared in place
        // rather than replaced.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** Answers the document picker that the activity opened with a new document; returns what it wrote there. */
    static ByteArrayOutputStream saveToDocument(Activity activity) {
        ShadowActivity.IntentForResult create = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.intent.getAction());
        // Any content URI works here, because the shadow resolver maps it to the stream registered
        // next.
        Uri picked = Uri.parse("content://picked/document");
        ByteArrayOutputStream document = new ByteArrayOutputStream();
        shadowOf(activity.getContentResolver()).registerOutputStream(picked, document);
        // Delivering the result with the picked URI makes the activity write there, and the caller
        // then inspects the stream.
        shadowOf(activity).receiveResult(create.intent, Activity.RESULT_OK, new Intent().setData(picked));
        return document;
    }

    @Test
    public void thisMonthsItemsAreSharedAsCsvAndQifOrSavedToADocument() throws Exception {
        // Dating the item today keeps it inside the period that the test name calls this month.
        int today = AmountFormatUtils.toDateInt(AmountFormatUtils.today());
        // Builds the expected date text, month first with slashes.
        String date = ViewFormatter.formatDate(today, DateOrder.MDY, '/').toString();
        // The amount 1250 appears as 125.0 in both formats.
        ItemSeriesDao.sInstance.insertItem(today, 1250, CategoryDao.instance.insertCategory("Food"), "Lunch", -102, null, null, 1L, 0);
        ExportActivity activity = Robolectric.setupActivity(ExportActivity.class);

        activity.findViewById(R.id.format_csv).performClick();
        activity.findViewById(R.id.export_button).performClick();
        // As in the backup test, the share is the EXTRA_INTENT of the started wrapper intent.
        Intent share = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/csv", share.getType());
        // One CRLF-ended CSV line per item: the unquoted date, then quoted category, amount, the
        // literal km, note and two empty fields.
        assertEquals(date + ",\"Food\",\"125.0\",\"km\",\"Lunch\",\"\",\"\"\r\n", read(activity, share.getParcelableExtra(Intent.EXTRA_STREAM)));

        activity.findViewById(R.id.format_qif).performClick();
        activity.findViewById(R.id.export_button).performClick();
        share = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // QIF gives a Cash type header, then D, L, T and M lines for date, category, amount and
        // note, closing the record with ^; the amount appears negated.
        assertEquals("!Type:Cash\r\nD" + date + "\r\nLFood\r\nT-125.0\r\nMLunch\r\n^\r\n", read(activity, share.getParcelableExtra(Intent.EXTRA_STREAM)));

        activity.findViewById(R.id.format_csv).performClick();
        // The sdcard target sends the export to a created document instead of a share.
        activity.findViewById(R.id.export_target_sdcard).performClick();
        activity.findViewById(R.id.export_button).performClick();
        ByteArrayOutputStream document = saveToDocument(activity);
        assertEquals(activity.getString(R.string.export_successful), ShadowToast.getTextOfLatestToast());
        assertEquals(date + ",\"Food\",\"125.0\",\"km\",\"Lunch\",\"\",\"\"\r\n", document.toString());
    }

    @Test
    public void noItemsGiveAToastAndNoFile() {
        ExportActivity activity = Robolectric.setupActivity(ExportActivity.class);
        activity.findViewById(R.id.export_button).performClick();
        assertEquals(activity.getString(R.string.export_no_transactions), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // No file with the expenses- prefix may be left in the cache folder.
        assertEquals(0, activity.getCacheDir().list((dir, name) -> name.startsWith("expenses-")).length);
    }
}
