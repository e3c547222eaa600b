/*
 * Hosts a SettingsFragment as the whole screen with an Up button. It returns to VelbeNor on Up, or
 * on Back when the launching intent flagged a theme or language change.
 */
package com.velbenor;

import app.settings.SettingsFragment;
import app.settings.BaseActivity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import kotlin.jvm.internal.Intrinsics;

public final class SettingsActivity extends BaseActivity {
    @Override
    public void onBackPressed() {
        // Default back handling runs first. VelbeNor is started only when the extra is true;
        // missing extras or a false value leave plain back behaviour.
        super.onBackPressed();
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null && extras.getBoolean("isThemeOrLanguageChanged")) {
            intent = new Intent(this, VelbeNor.class);
            // With CLEAR_TOP and a standard launch mode, an existing VelbeNor is finished and
            // re-created, so a changed theme or language is applied.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();
        // Fails at once with an exception when there is no action bar, instead of failing later on
        // the setter.
        Intrinsics.checkNotNull(actionBar);
        actionBar.setDisplayHomeAsUpEnabled(true);

        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace runs on every onCreate, re-creation included, so any restored fragment in the
        // content container is swapped for a new SettingsFragment.
        transaction.replace(android.R.id.content, new SettingsFragment());
        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up always returns to VelbeNor, whether or not anything changed.
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(this, VelbeNor.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return true;
        }

        // Other items fall back to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
