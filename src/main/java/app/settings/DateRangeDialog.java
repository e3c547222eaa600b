/*
 * Shows a dialog that lists the totals for one date range. The constructor picks the title from
 * the subtotal-period preference, inflates the body, and wires a header text view and a list
 * backed by a TotalsAdapter with an empty view. The range, sign, tag map and preferences are kept
 * in fields for the background load. onCreate starts that load in the activity's lifecycle scope
 * after setting the header text. The OK button has no listener of its own and simply closes the
 * dialog.
 */
package app.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.format.PrefsReader;

import com.velbenor.VelbeNor;

import androidx.lifecycle.LifecycleOwnerKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlin.jvm.internal.Intrinsics;

import java.util.GregorianCalendar;

/** Dialog that lists the totals of a date range. */
public final class DateRangeDialog extends AlertDialog {
    /**
     * Held as the lifecycle owner whose scope runs the load.
     */
    public final BaseActivity activity;
    public final int sign;
    public final TotalsAdapter adapter;
    public final TextView headerView;
    /**
     * Tag ids used to filter the totals; the constructor rejects a null map.
     */
    public final SparseIntArray tagMap;
    public final CharSequence headerText;
    public final GregorianCalendar start;
    public final GregorianCalendar end;
    public final SharedPreferences prefs;

    public DateRangeDialog(VelbeNor activity, StringBuilder headerText, int sign, GregorianCalendar start, GregorianCalendar end,
            SparseIntArray tagMap, SharedPreferences prefs) {
        super(activity);
        Intrinsics.checkNotNullParameter(headerText, "mHeaderText");
        Intrinsics.checkNotNullParameter(start, "mStart");
        Intrinsics.checkNotNullParameter(end, "mEnd");
        Intrinsics.checkNotNullParameter(tagMap, "mTagMap");
        this.activity = activity;
        this.headerText = headerText;
        this.sign = sign;
        this.start = start;
        this.end = end;
        this.tagMap = tagMap;
        this.prefs = prefs;
        // The title follows the enum ordinal of the subtotal period: ordinals 0, 1 and 2 each get
        // their own title, and every ordinal from 3 up shares one.
        final int subject;
        int ordinal = PrefsReader.getSubtotalPeriod(this.prefs).ordinal();
        if (ordinal == 0) {
            subject = 2131755324;

        } else if (ordinal == 1) {
            subject = 2131755326;

        } else if (ordinal != 2) {
            subject = 2131755325;

        } else {
            subject = 2131755329;

        }
        this.setTitle(subject);

        // inflate view
        View cc = LayoutInflater.from(getContext()).inflate(2131492899, null);
        // The body was inflated with a null parent because setView is what attaches it to the
        // dialog.
        this.setView(cc);

        View view = cc.findViewById(2131296437);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(...)");
        this.headerView = (TextView) view;
        Context ctx = this.getContext();
        Intrinsics.checkNotNullExpressionValue(ctx, "getContext(...)");
        this.adapter = new TotalsAdapter(ctx, prefs);
        ListView listView = (ListView)cc.findViewById(2131296453);
        listView.setAdapter(this.adapter);
        // The empty view is shown in place of the list while the adapter has no rows.
        listView.setEmptyView(cc.findViewById(2131296481));

        // add action buttons
        setButton(BUTTON_POSITIVE, getContext().getText(android.R.string.ok),
                (DialogInterface.OnClickListener) null);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        headerView.setText(headerText);
        // The lifecycle scope cancels the load if the activity is destroyed before the load
        // completes.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this.activity), EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT, (scope, continuation) -> CursorLoadContinuationKt.loadCursor(this, continuation));
    }
}
