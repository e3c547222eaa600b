/*
 * Opens a settings screen that hosts BackupSettingsFragment as its only content and applies the
 * dark or light theme saved in the default preferences. The Up button returns to the VelbeNor
 * activity.
 */
package com.velbenor;

import app.settings.BackupSettingsFragment;
import app.settings.BaseActivity;

import app.format.PrefsReader;


import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class MoreSettingsActivity extends BaseActivity {
    @Override
    public final void onCreate(Bundle bundle) {
        List<Character> list = PrefsReader.SEPARATORS;
        SharedPreferences sharedPreferences = getSharedPreferences(android.preference.PreferenceManager.getDefaultSharedPreferencesName(this), 0);
        Intrinsics.checkNotNullExpressionValue(sharedPreferences, "getDefaultSharedPreferences(...)");
        // The theme must be set before super.onCreate so the views are built with it.
        setTheme(sharedPreferences.getBoolean("theme", false) ? R.style.DarkTheme : R.style.LiteTheme);
        super.onCreate(bundle);
        // The top flag bit is FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, which setStatusBarColor needs in
        // order to take effect.
        getWindow().addFlags(Integer.MIN_VALUE);
        getWindow().setStatusBarColor(getColor(R.color.colorPrimaryDark));
        ActionBar actionBar = getActionBar();
        // Requires a theme that provides an action bar; without one this check throws.
        Intrinsics.checkNotNull(actionBar);
        actionBar.setDisplayHomeAsUpEnabled(true);
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        supportFragmentManager.getClass();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        // Replacing android.R.id.content makes the fragment fill the whole window, with no layout
        // file.
        transaction.replace(android.R.id.content, new BackupSettingsFragment());
        transaction.commit();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        Intrinsics.checkNotNullParameter(menuItem, "item");
        // Menu items other than Up go to the base class.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        Intent intent = new Intent(this, VelbeNor.class);
        // CLEAR_TOP closes the activities above VelbeNor in its task instead of stacking
        // another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        return true;
    }
}
