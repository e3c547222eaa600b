/*
 * Hosts DataMaintenanceFragment as the activity's full content. It applies the dark or light theme
 * from the "theme" preference, colors the status bar, and makes the action-bar home button return
 * to the VelbeNor activity.
 */
package com.velbenor;

import app.format.PrefsReader;
import app.settings.BaseActivity;
import app.settings.DataMaintenanceFragment;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class DeveloperOptionsSettingsActivity extends BaseActivity {
    @Override
    public final void onCreate(Bundle bundle) {
        List list = PrefsReader.SEPARATORS;
        SharedPreferences sharedPreferences = getSharedPreferences(android.preference.PreferenceManager.getDefaultSharedPreferencesName(this), 0);
        Intrinsics.checkNotNullExpressionValue(sharedPreferences, "getDefaultSharedPreferences(...)");
        // setTheme must come before super.onCreate, because views inflated afterwards would not
        // pick up the theme. A missing "theme" key gives false, which selects the light theme.
        setTheme(sharedPreferences.getBoolean("theme", false) ? R.style.AppThemeDark : R.style.AppThemeLight);
        super.onCreate(bundle);
        // The window flag is set before the status bar takes its color from R.color.background.
        getWindow().addFlags(Integer.MIN_VALUE);
        getWindow().setStatusBarColor(getColor(R.color.background));
        ActionBar actionBar = getActionBar();
        // Throws if the chosen theme gives the activity no action bar, so the screen cannot open
        // without one.
        Intrinsics.checkNotNull(actionBar);
        actionBar.setDisplayHomeAsUpEnabled(true);
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.getClass();
        androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace on android.R.id.content puts the fragment in place of anything already there.
        transaction.replace(android.R.id.content, new DataMaintenanceFragment());
        transaction.commit();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        Intrinsics.checkNotNullParameter(menuItem, "item");
        boolean z = true;
        // This item starts VelbeNor with the given intent flags and reports the event as
        // handled; other items go to the base class.
        if (menuItem.getItemId() == android.R.id.home) {
            Intent intent = new Intent(this, (Class<?>) VelbeNor.class);
            intent.setFlags(335544320);
            startActivity(intent);
        } else {
            z = super.onOptionsItemSelected(menuItem);
        }
        return z;
    }
}
