package app.settings;

import android.content.SharedPreferences;
import android.net.Uri;
import android.util.SparseIntArray;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;

import com.velbenor.ExportActivity;

import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.util.List;

import app.database.ItemSeriesDao;
import app.format.DateOrder;
import app.format.PrefsReader;
import export.CsvExporter;
import export.Exporter;
import export.QifExporter;
import kotlin.jvm.internal.Intrinsics;

/**
 * Kind 0 writes the export to the chosen Uri. Any other kind only reports whether a Uri was
 * chosen.
 */
public final class ExportResultCallback implements ActivityResultCallback {
    public final int kind;
    public final ExportActivity activity;

    public ExportResultCallback(ExportActivity exportActivity, int i8) {
        this.kind = i8;
        this.activity = exportActivity;
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public final void onActivityResult(Object object) {
        Exporter qifExporter;
        // This is the success message id. The other kind swaps it for the failure id when no Uri
        // came back.
        int i8 = 2131755165;
        ExportActivity exportActivity = this.activity;
        switch (this.kind) {
            case 0:
                Uri uri = (Uri) object;
                int i9 = ExportActivity.initialValue;
                Intrinsics.checkNotNullParameter(exportActivity, "this$0");
                // A null Uri means nothing was chosen, and then no message is shown.
                if (uri != null) {
                    try {
                        // Only FileNotFoundException is caught below and shown as the failure
                        // message. Any other exception propagates.
                        OutputStream openOutputStream = exportActivity.getContentResolver().openOutputStream(uri);
                        RadioGroup radioGroup = exportActivity.exportFormatRadio;
                        if (radioGroup == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mExportFormatRadio");
                            throw null;
                        }
                        // Only this radio id selects CSV. Any other id, including -1 when nothing
                        // is checked, exports QIF.
                        if (radioGroup.getCheckedRadioButtonId() == com.velbenor.R.id.format_csv) {
                            qifExporter = new CsvExporter();
                        } else {
                            qifExporter = new QifExporter();
                        }
                        ItemSeriesDao itemSeriesDao = ItemSeriesDao.sInstance;
                        if (itemSeriesDao == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("sInstance");
                            throw null;
                        }
                        DatePicker datePicker = exportActivity.fromDatePicker;
                        if (datePicker == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mFromDatePicker");
                            throw null;
                        }
                        int year = datePicker.getYear();
                        DatePicker datePicker2 = exportActivity.fromDatePicker;
                        if (datePicker2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mFromDatePicker");
                            throw null;
                        }
                        // DatePicker months count from 0, and they are passed on unchanged.
                        int month = datePicker2.getMonth();
                        DatePicker datePicker3 = exportActivity.fromDatePicker;
                        if (datePicker3 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mFromDatePicker");
                            throw null;
                        }
                        int dayOfMonth = datePicker3.getDayOfMonth();
                        DatePicker datePicker4 = exportActivity.toDatePicker;
                        if (datePicker4 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mToDatePicker");
                            throw null;
                        }
                        int year2 = datePicker4.getYear();
                        DatePicker datePicker5 = exportActivity.toDatePicker;
                        if (datePicker5 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mToDatePicker");
                            throw null;
                        }
                        int month2 = datePicker5.getMonth();
                        DatePicker datePicker6 = exportActivity.toDatePicker;
                        if (datePicker6 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mToDatePicker");
                            throw null;
                        }
                        int dayOfMonth2 = datePicker6.getDayOfMonth();
                        int i10 = exportActivity.categoryId;
                        SparseIntArray sparseIntArray = exportActivity.tagIds;
                        List list = PrefsReader.SEPARATORS;
                        SharedPreferences sharedPreferences = exportActivity.prefs;
                        if (sharedPreferences == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mPref");
                            throw null;
                        }
                        // The export uses the same date order and separator preferences that the
                        // settings dialogs write.
                        DateOrder dateOrder = PrefsReader.getDateOrder(sharedPreferences);
                        SharedPreferences sharedPreferences2 = exportActivity.prefs;
                        if (sharedPreferences2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mPref");
                            throw null;
                        }
                        char dateSeparator = PrefsReader.getDateSeparator(sharedPreferences2);
                        // The flag is computed and passed even when CSV was chosen.
                        boolean z4 = exportActivity.qifTagExportOptionId() == com.velbenor.R.id.qif_tag_export_payee;
                        // The arguments are the from date, the to date, the category id, the tag
                        // ids, the date format and the flag, written to the opened stream.
                        int writeTo = qifExporter.writeTo(itemSeriesDao, year, month, dayOfMonth, year2, month2, dayOfMonth2, i10, sparseIntArray, dateOrder, dateSeparator, z4, null, openOutputStream);
                        // A positive result shows the success text and zero shows a separate
                        // message. A negative result falls through to the failure message.
                        Toast makeText = writeTo > 0 ? Toast.makeText(exportActivity, exportActivity.getString(2131755165), 1) : writeTo == 0 ? Toast.makeText(exportActivity, 2131755138, 1) : null;
                        if (makeText != null) {
                            makeText.show();
                        } else {
                            Toast.makeText(exportActivity, 2131755160, 1).show();
                        }
                    } catch (FileNotFoundException unused) {
                        Toast.makeText(exportActivity, 2131755160, 1).show();
                    }
                    return;
                }
                return;
            default:
                Uri uri2 = (Uri) object;
                int i11 = ExportActivity.initialValue;
                Intrinsics.checkNotNullParameter(exportActivity, "this$0");
                if (uri2 == null) {
                    i8 = 2131755160;
                }
                Toast.makeText(exportActivity, i8, 1).show();
                return;
        }
    }
}
