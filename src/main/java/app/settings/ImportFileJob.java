/*
 * Imports a document the user picked, as a coroutine body. It copies the content at fileUri into a
 * temporary file, passes that file to CsvImporter with the wipe choice and the date order and
 * separator from preferences, then deletes the file. It hides the progress bar DatabaseTask
 * showed, reports the result in a toast, and notifies BackupManager when the count is positive.
 * The body has no suspension points, so the whole import runs in one invokeSuspend call and
 * returns the count.
 */
package app.settings;

import android.app.backup.BackupManager;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.widget.RadioGroup;
import android.widget.Toast;

import app.format.PrefsReader;
import export.CsvImporter;
import kotlin.coroutines.Continuation;
import com.velbenor.ImportActivity;
import com.velbenor.R;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public final class ImportFileJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ImportActivity activity;
    public final Uri fileUri;

    public ImportFileJob(ImportActivity importActivity, Uri uri, Continuation continuation) {
        super(2, continuation);
        this.activity = importActivity;
        this.fileUri = uri;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Each launch gets a fresh instance bound to the given continuation, carrying over the
        // activity and Uri.
        return new ImportFileJob(activity, fileUri, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Unit is passed as the prior result, so throwOnFailure in invokeSuspend lets it through.
        return ((ImportFileJob) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            kotlin.ResultKt.throwOnFailure(obj);
            SharedPreferences sharedPreferences = activity.getSharedPreferences(android.preference.PreferenceManager.getDefaultSharedPreferencesName(activity), 0);
            Uri uri = fileUri;
            Intrinsics.checkNotNullParameter(uri, "fileUri");
            InputStream openInputStream = null;
            FileOutputStream fileOutputStream = null;
            File tempFile = null;
            // Copy the picked document into a temporary file before importing it
            try {
                openInputStream = activity.getContentResolver().openInputStream(uri);
                if (openInputStream != null) {
                    tempFile = File.createTempFile("velbenor", null);
                    Intrinsics.checkNotNullExpressionValue(tempFile, "createTempFile(...)");
                    fileOutputStream = new FileOutputStream(tempFile);
                    // Copies in 8 KB chunks: read returns -1 only at end of stream, and each write
                    // uses just the bytes read.
                    byte[] bArr = new byte[8192];
                    while (true) {
                        int read = openInputStream.read(bArr);
                        if (read == -1) {
                            break;
                        }
                        fileOutputStream.write(bArr, 0, read);
                    }
                }
            } catch (FileNotFoundException e) {
                Log.w("velbenor", "Cannot open file " + uri);
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // A copy that broke off is not imported: with no file the import fails and wipes nothing.
                if (tempFile != null) tempFile.delete();
            } finally {
                if (openInputStream != null) {
                    openInputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            }
            // When openInputStream returned null or threw FileNotFoundException, tempFile is still
            // null here, so checkNotNull throws a NullPointerException and no import runs.
            Intrinsics.checkNotNull(tempFile);
            RadioGroup radioGroup = activity.radioGroup;
            if (radioGroup == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mWipeOptionRadio");
                throw null;
            }

            // The wipe flag is true only when the checked radio button has this id; any other
            // choice, or none (-1), imports without wiping.
            boolean isWipe = radioGroup.getCheckedRadioButtonId() == 2131296448;
            List list = PrefsReader.SEPARATORS;
            Intrinsics.checkNotNull(sharedPreferences);
            int importData = CsvImporter.importFile(
                    tempFile,
                    isWipe,
                    PrefsReader.getDateOrder(sharedPreferences),
                    PrefsReader.getDateSeparator(sharedPreferences)
            );
            tempFile.delete();
            // The outcome is shown once the import is done.
            activity.progressBar.setVisibility(8);
            // importFile signals failure with a negative return; zero or more appears as the count
            // in the success message.
            Toast.makeText(activity, importData >= 0 ? activity.getString(R.string.import_successful, importData) : activity.getString(R.string.failed), 1).show();
            // BackupManager is notified only for a positive count, so an import of zero does not
            // request a backup.
            if (importData > 0) {
                BackupManager.dataChanged(activity.getPackageName());
            }
            return importData;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased and unchecked, and T is inferred as RuntimeException at the call
        // site, so the original Throwable propagates unchanged.
        throw (T) thrown;
    }
}
