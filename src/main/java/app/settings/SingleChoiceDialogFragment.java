/*
 * Base dialog fragment that shows getItems() as a single-choice list and preselects the row whose
 * entry in getValues() equals getSelectedValue(). The tapped position goes to onItemSelected
 * before the dialog is dismissed. Subclasses must supply items and values in matching order,
 * because the same index addresses both arrays.
 */
package app.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;

import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntProgression;

public abstract class SingleChoiceDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    public abstract CharSequence[] getItems();

    public abstract int getSelectedValue();

    public abstract int[] getValues();

    @Override
    public final Dialog onCreateDialog(android.os.Bundle b) {
        Object obj;
        Integer valueOf;
        int[] values = getValues();
        // Walks indices 0 to length-1 and stops at the first match, so with duplicate values the
        // earliest index wins. An empty array gives an empty range and no match.
        Iterator<Integer> it = new IntProgression(0, values.length - 1, 1).iterator();
        // index of the currently selected value, or null when none matches
        while (true) {
            if (!it.hasNext()) {
                obj = null;
                break;
            }
            obj = it.next();
            int intValue = ((Number) obj).intValue();
            int[] values2 = getValues();
            if (values2[intValue] == getSelectedValue()) {
                break;
            }
        }
        Integer num = (Integer) obj;
        if (num != null) {
            valueOf = Integer.valueOf(num.intValue());
        } else {
            valueOf = null;
        }
        // -1 makes setSingleChoiceItems check no row. For example, values {10, 20, 30} with
        // selected value 20 preselect index 1.
        AlertDialog create = new AlertDialog.Builder(requireContext()).setTitle(2131755078).setSingleChoiceItems(getItems(), valueOf != null ? valueOf.intValue() : -1, this).create();
        Intrinsics.checkNotNullExpressionValue(create, "create(...)");
        return create;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Intrinsics.checkNotNullParameter(dialogInterface, "dialog");
        // The tapped position is passed on, not the value; a subclass maps it through getValues()
        // if it needs the value.
        onItemSelected(which);
        dialogInterface.dismiss();
    }

    public abstract void onItemSelected(int index);
}
