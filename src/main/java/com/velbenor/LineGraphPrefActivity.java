/*
 * Hosts a PrefsFragment as the whole content of a screen that has no layout of its own; the
 * transaction replaces whatever fragment already sits in android.R.id.content.
 */
package com.velbenor;

import app.settings.BaseActivity;
import app.settings.PrefsFragment;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

public final class LineGraphPrefActivity extends BaseActivity {
    @Override  // android.app.Activity
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction t = fm.beginTransaction();

        // Show the preferences fragment in the content view
        t.replace(android.R.id.content, new PrefsFragment());
        t.commit();
    }
}
