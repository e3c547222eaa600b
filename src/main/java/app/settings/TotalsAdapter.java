/*
 * A list adapter that inflates one row layout per item and hands all view work to an
 * ExpenseItemBinder built from the context and preferences. newView inflates a row and lets the
 * binder set up its views. bindView fills those views from the current cursor row. swapCursor
 * gives the binder the new cursor before the base swap.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ResourceCursorAdapter;

public final class TotalsAdapter extends ResourceCursorAdapter {
    public final ExpenseItemBinder rowBinder;

    public TotalsAdapter(Context context, SharedPreferences prefs) {
        // The adapter starts with no cursor and no flags, so no rows appear until swapCursor
        // supplies a cursor.
        super(context, 2131492927, null, 0);
        ExpenseItemBinder binder = new ExpenseItemBinder(context, prefs);
        this.rowBinder = binder;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "view");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(cursor, "cursor");
        this.rowBinder.bindView(view, cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(cursor, "cursor");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(parent, "parent");
        View headerView = super.newView(context, cursor, parent);
        ExpenseItemBinder rowBinder = this.rowBinder;
        kotlin.jvm.internal.Intrinsics.checkNotNull(headerView);
        rowBinder.initViews(headerView);
        return headerView;
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        // Let the binder pick up the column indexes of the new cursor
        this.rowBinder.initColumns(cursor);
        // initColumns runs before the base swap, which may rebind visible rows, so the binder
        // already holds the new cursor's columns when that happens.
        return super.swapCursor(cursor);
    }
}
