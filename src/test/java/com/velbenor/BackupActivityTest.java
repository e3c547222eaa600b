/*
 * Drives the backup screen twice. The default target must start a share of a non-empty zip from
 * the cache folder and must record a last-backup time. The document target must write a non-empty
 * document and toast success. Before each test, the file-provider cache is reset the same way the
 * export test does it.
 */
package com.velbenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BackupActivityTest {

    @org.junit.Before
    public void forgetFileProviderRoots() throws Exception {
        // A fresh ExportActivityTest instance is used only to run its reset, so this test's URIs
        // resolve against this test's own folders.
        new ExportActivityTest().forgetFileProviderRoots();
    }

    @Test
    public void aBackupIsSharedFromTheCacheFolderOrSavedToADocument() throws Exception {
        BackupActivity activity = Robolectric.setupActivity(BackupActivity.class);
        activity.findViewById(R.id.backup_button).performClick();
        // The started activity is a wrapper whose EXTRA_INTENT holds the real share, so the zip's
        // type and stream are read from that inner intent.
        Intent share = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/zip", share.getType());
        Uri zip = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(ExportActivityTest.read(activity, zip).length() > 0);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getLong("lastBackupTime", 0) > 0);

        // Switching the target makes the next backup ask for a document to create instead of
        // sharing.
        activity.findViewById(R.id.backup_target_document).performClick();
        activity.findViewById(R.id.backup_button).performClick();
        ByteArrayOutputStream document = ExportActivityTest.saveToDocument(activity);
        assertEquals(activity.getString(R.string.backup_successful), ShadowToast.getTextOfLatestToast());
        assertTrue(document.size() > 0);
    }
}
