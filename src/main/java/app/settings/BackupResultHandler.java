/*
 * Handles the Uri returned to a BackupActivity launcher, and mode picks how. With mode 0 it opens
 * the Uri for writing, passes the stream to performBackup and shows the returned value in a long
 * toast. Any other mode shows one of two resource messages, depending on whether a Uri arrived.
 */
package app.settings;

import android.content.ContentResolver;
import android.net.Uri;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;

import com.velbenor.BackupActivity;
import kotlin.jvm.internal.Intrinsics;

import java.io.FileNotFoundException;
import java.io.OutputStream;

public final class BackupResultHandler implements ActivityResultCallback {

    public final BackupActivity activity;

    public final int mode;

    public BackupResultHandler(BackupActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Object result) {
        Uri uri = (Uri) result;
        // Mode 0 with a null Uri shows nothing, while the other modes still show a toast for null.
        switch (mode) {
            case 0: {
                int i = BackupActivity.NONE;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                if (uri != null) {
                    try {
                        ContentResolver resolver = activity.getContentResolver();
                        OutputStream out = resolver.openOutputStream(uri);
                        Toast.makeText(activity, activity.performBackup(null, out), Toast.LENGTH_LONG).show();
                    } catch (FileNotFoundException e) {
                        // openOutputStream throws this when the target cannot be opened, so
                        // performBackup never runs.
                        Toast.makeText(activity, 2131755051, 1).show();
                    }
                }
                return;
            }
            default: {
                int i = BackupActivity.NONE;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Toast.makeText(activity, uri != null ? 2131755042 : 2131755051, 1).show();
                return;
            }
        }
    }
}
