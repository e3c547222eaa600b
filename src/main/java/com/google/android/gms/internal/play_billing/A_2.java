package com.google.android.gms.internal.play_billing;

/**
 * The app's own static helpers that its callers reach under this name.
 */
public final class A_2 {
    private A_2() {
    }
}
