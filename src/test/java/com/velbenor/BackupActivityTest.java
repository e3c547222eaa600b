package com.velbenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BackupActivityTest {

    /** FileProvider keeps the roots of the first test's data folder; each test has its own. */
    @org.junit.Before
    public void forgetFileProviderRoots() throws Exception {
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void aBackupIsSharedFromTheCacheFolderOrSavedToADocument() {
        BackupActivity activity = Robolectric.setupActivity(BackupActivity.class);
        activity.findViewById(R.id.backup_button).performClick();
        Intent share = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/zip", share.getType());
        Uri zip = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.velbenor.generic.file.provider", zip.getAuthority());
        assertTrue(new File(activity.getCacheDir(), zip.getLastPathSegment()).length() > 0);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getLong("lastBackupTime", 0) > 0);

        activity.findViewById(R.id.backup_target_document).performClick();
        activity.findViewById(R.id.backup_button).performClick();
        ShadowActivity.IntentForResult create = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("application/zip", create.intent.getType());
        Uri picked = Uri.parse("content://picked/backup.zip");
        ByteArrayOutputStream document = new ByteArrayOutputStream();
        shadowOf(activity.getContentResolver()).registerOutputStream(picked, document);
        shadowOf(activity).receiveResult(create.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(activity.getString(R.string.backup_successful), ShadowToast.getTextOfLatestToast());
        assertTrue(document.size() > 0);
    }
}
