package com.velbenor;

import app.settings.BaseActivity;
import app.settings.CalcPrefFragment;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

/**
 * Hosts CalcPrefFragment in android.R.id.content, so it inflates no layout of its own.
 */
public final class CalcPrefActivity extends BaseActivity {
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        FragmentManager fragmentManager = x();
        fragmentManager.getClass();
        androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(fragmentManager);
        transaction.k(android.R.id.content, new CalcPrefFragment());
        transaction.e(false);
    }
}
