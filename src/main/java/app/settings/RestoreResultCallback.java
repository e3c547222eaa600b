/*
 * Casts the launcher output to a Uri and, when it is present, starts a restore from it on the held
 * activity. Every classProduct value takes the same path.
 */
package app.settings;

import android.net.Uri;

import com.velbenor.RestoreActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * Launcher result callback for the restore document pickers.
 * Every kind hands a picked Uri to the activity's restoreFromUri.
 */
public final class RestoreResultCallback implements androidx.activity.result.ActivityResultCallback {

    public final int classProduct;
    public final RestoreActivity activity;

    public RestoreResultCallback(RestoreActivity activity, int classProduct) {
        this.classProduct = classProduct;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Object output) {
        RestoreActivity activity = this.activity;
        int classProduct = this.classProduct;
        // The cast expects the launcher's contract to produce a Uri; any other output type throws
        // ClassCastException.
        Uri uri = (Uri) output;
        switch (classProduct) {
            case 0 -> {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // A null result, which is what the picker returns when it is cancelled, is
                // ignored.
                if (uri != null) activity.restoreFromUri(uri);
            }
            default -> {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                if (uri != null) activity.restoreFromUri(uri);
            }
        }
    }
}
