package com.google.android.gms.internal.play_billing;

import android.os.Bundle;
import android.util.Log;

/*
 * Stand-in for the Play Billing library's logging and response-bundle helper (not served here,
 * README "Stand-ins").
 */
public final class o_2 {
    private o_2() {
    }

    public static void d(String tag, String message) {
        Log.v(tag, message);
    }

    public static void e(String tag, String message) {
        Log.w(tag, message);
    }

    public static void f(String tag, String message, Throwable throwable) {
        Log.w(tag, message, throwable);
    }

    /** The response code a bundle carries; 6 (ERROR) for no bundle. */
    public static int a(Bundle bundle, String tag) {
        // Ignores tag; the library logs a missing bundle or response code under it.
        return bundle == null ? 6 : bundle.getInt("RESPONSE_CODE", 0);
    }

    public static String c(Bundle bundle, String tag) {
        return bundle == null ? "" : String.valueOf(bundle.getString("DEBUG_MESSAGE", ""));
    }
}
