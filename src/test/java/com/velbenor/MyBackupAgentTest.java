/*
 * Runs MyBackupAgent.onBackup in Robolectric with an empty backup output and a fresh state file,
 * then checks that the agent wrote its backup time into the default shared preferences.
 */
package com.velbenor;

import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.BackupDataOutputFactory;

import java.io.File;

/**
 * The platform's file backup helpers copy their files natively, which Robolectric does not run;
 * what runs here is the agent's own part: its helpers are dispatched and the "db" helper records
 * when the backup ran.
 */
@RunWith(RobolectricTestRunner.class)
public class MyBackupAgentTest {

    @Test
    public void aBackupRecordsItsTime() throws Exception {
        MyBackupAgent agent = Robolectric.buildBackupAgent(MyBackupAgent.class).create().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(agent);
        // Taken before the backup, so any time the agent records must be at least this.
        long before = System.currentTimeMillis();
        File state = File.createTempFile("state", null);
        // No old state is passed, as on a first backup.
        agent.onBackup(null, BackupDataOutputFactory.newInstance(),
                ParcelFileDescriptor.open(state, ParcelFileDescriptor.MODE_READ_WRITE));
        assertTrue(prefs.getLong("lastBackupTime", 0) >= before);
    }
}
