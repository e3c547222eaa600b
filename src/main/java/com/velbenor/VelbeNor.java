package com.velbenor;

import android.util.SparseIntArray;

import app.settings.BaseActivity;

/**
 * The main screen: enters, edits and lists expenses and incomes.
 */
public class VelbeNor extends BaseActivity {
    public final SparseIntArray mTag1Map = new SparseIntArray();
    public final SparseIntArray mTag2Map = new SparseIntArray();

    public void applyTag1Selection(SparseIntArray tagMap) {
    }
}
