/*
 * Backs up the default shared preferences under "prefs" and the "data" database file under "db"
 * through two helpers.
 */
package com.velbenor;


import app.settings.BackupHelper;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

public final class MyBackupAgent extends BackupAgentHelper {
    @Override
    public final void onCreate() {
        super.onCreate();
        addHelper("prefs", new SharedPreferencesBackupHelper(this, getPackageName() + "_preferences"));
        String[] files = {"../databases/data"};
        addHelper("db", new BackupHelper(this, files));
    }
}
