/*
 * Turns an ImportActivity file-pick result into a running import. With a Uri it reveals the
 * activity's progress bar and launches ImportFileJob in the activity's lifecycle coroutine scope;
 * with null it does nothing.
 */
package app.settings;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.LifecycleOwnerKt;

import com.velbenor.ImportActivity;
import kotlinx.coroutines.BuildersKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Result callback of ImportActivity's file pick: shows the progress bar and starts the import.
 * taskId is not read.
 */
public final class DatabaseTask implements ActivityResultCallback {
    public final int taskId;
    /**
     * Must be an ImportActivity, because onActivityResult casts it and any other type throws
     * ClassCastException.
     */
    public final Object target;

    public DatabaseTask(int i, Object obj) {
        this.taskId = i;
        this.target = obj;
    }

    @Override
    public void onActivityResult(Object value) {
        Uri uri = (Uri) value;
        int mode = ImportActivity.defaultMode;
        ImportActivity activity = (ImportActivity) target;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        if (uri != null) {
            View findViewById = activity.findViewById(2131296503);
            Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(...)");
            ProgressBar progressBar = (ProgressBar) findViewById;
            // Stored on the activity so ImportFileJob can hide the same bar once the import ends.
            activity.progressBar = progressBar;
            progressBar.setVisibility(0);
            // The coroutine belongs to the activity's lifecycle scope, so it is cancelled when the
            // activity is destroyed.
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new ImportFileJob(activity, uri, null));
        }
    }
}
