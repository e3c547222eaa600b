/*
 * Fills the whole content area with CalcPrefFragment by replacing android.R.id.content in a single
 * fragment transaction on each onCreate.
 */
package com.velbenor;

import app.settings.BaseActivity;
import app.settings.CalcPrefFragment;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

public final class CalcPrefActivity extends BaseActivity {
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.getClass();
        androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(android.R.id.content, new CalcPrefFragment());
        transaction.commit();
    }
}
