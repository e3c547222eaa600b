/*
 * Builds share-sheet intents that send a local file to another app through a FileProvider content
 * Uri. The host activity and input type depend on kind: kind 0 shares a zip file from a
 * BackupActivity host, and any other kind shares a file with a caller-given mime type from an
 * ExportActivity host. resolveResult returns the Uri from a successful result, or Uri.EMPTY
 * otherwise, and never returns null.
 */
package app.settings;

import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;
import app.widget2.WidgetViewUtils;
import com.velbenor.BackupActivity;
import com.velbenor.ExportActivity;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;

public final class ShareContract extends WidgetViewUtils {
    /**
     * Its concrete class must match kind, because each branch casts it: BackupActivity for kind 0,
     * ExportActivity otherwise. A mismatch throws ClassCastException.
     */
    public final BaseActivity host;
    public final int kind;

    public ShareContract(final BaseActivity host, final int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final Intent createIntent(android.content.Context context, Object obj) {
        switch (this.kind) {
            case 0:
                File file = (File) obj;
                Intrinsics.checkNotNullParameter(context, "context");
                Intrinsics.checkNotNullParameter(file, "input");
                final BackupActivity backupActivity = (BackupActivity) this.host;
                // The authority is the application package name plus .generic.file.provider.
                // FileProvider.getUriForFile throws IllegalArgumentException when the file lies
                // outside that provider's configured paths.
                Uri uri = FileProvider.getUriForFile(context, backupActivity.getApplicationContext().getPackageName() + ".generic.file.provider", file);
                // The subject is the file name and the stream is the content Uri. The chooser
                // title is a string resource read from the host.
                Intent chooser = Intent.createChooser(new Intent("android.intent.action.SEND").setType("application/zip").putExtra("android.intent.extra.SUBJECT", file.getName()).putExtra("android.intent.extra.STREAM", uri), backupActivity.getText(2131755306));
                Intrinsics.checkNotNullExpressionValue(chooser, "createChooser(...)");
                return chooser;
            default:
                Pair pair = (Pair) obj;
                Intrinsics.checkNotNullParameter(context, "context");
                Intrinsics.checkNotNullParameter(pair, "input");
                // The pair carries the mime type first and the file second.
                String mimeType = (String) pair.getFirst();
                File exportFile = (File) pair.getSecond();
                final ExportActivity exportActivity = (ExportActivity) this.host;
                // Uses the same authority as kind 0, but the Uri is resolved through the export
                // host's application context.
                Uri exportUri = FileProvider.getUriForFile(context, exportActivity.getApplicationContext().getPackageName() + ".generic.file.provider", exportFile);
                Intent exportChooser = Intent.createChooser(new Intent("android.intent.action.SEND").setType(mimeType).putExtra("android.intent.extra.SUBJECT", exportFile.getName()).putExtra("android.intent.extra.STREAM", exportUri), exportActivity.getText(2131755306));
                Intrinsics.checkNotNullExpressionValue(exportChooser, "createChooser(...)");
                return exportChooser;
        }

    }

    @Override
    public final Object resolveResult(Intent intent, int resultCode) {
        switch (this.kind) {
            case 0:
            default:
                Uri data;
                // -1 is RESULT_OK. Only a successful result that carries data returns its Uri.
                if (resultCode == -1 && intent != null && intent.getData() != null) {
                    data = intent.getData();
                    Intrinsics.checkNotNull(data);
                } else {
                    // A cancelled result, or one without data, yields Uri.EMPTY rather than null.
                    data = Uri.EMPTY;
                    Intrinsics.checkNotNullExpressionValue(data, "EMPTY");
                }
                return data;
        }
    }
}
