/*
 * Extends CursorTreeAdapter with an item-row child binder and the two amount flags that group rows
 * need. It starts with no cursor and gets its group cursor through changeCursor from
 * SegmentFragment. Subclasses supply the child cursors and the pinned header.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorTreeAdapter;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import app.format.PrefsReader;

import com.velbenor.R;

/**
 * Groups of a segment list with their totals; a group's children are item rows filled by
 * childBinder.
 */
public abstract class SegmentGroupAdapter extends CursorTreeAdapter {
    public final ExpenseItemBinder childBinder;
    /** The group totals' flags for AmountFormatUtils.buildAmountText: currency after the amount. */
    public boolean currencyAfterAmount;
    /** ... and the minus sign for negative amounts. */
    public boolean useNegSign;

    public SegmentGroupAdapter(Context context) {
        // No cursor yet; the group cursor arrives later through changeCursor.
        super(null, context);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.childBinder = new ExpenseItemBinder(context, prefs);
        load(prefs);
    }

    /** Rereads the display preferences. */
    public void load(SharedPreferences prefs) {
        currencyAfterAmount = PrefsReader.isShowCurrencyAfterAmount(prefs);
        useNegSign = PrefsReader.isUseNegSign(prefs);
        // Keeps the child rows' date, font and amount display in step with the settings of the
        // group totals.
        childBinder.load(prefs);
    }

    /** Binds the group's header row into the list's pinned header. */
    public abstract void setPinnedGroup(int groupPosition);

    /**
     * Fills a group row; its "more" view carries the group as a MoreData (key and title) for
     * SegmentActivity.onMoreClicked, and shows only where the group can be split further.
     */
    public static void bindGroupHeader(View view, CharSequence title, int key, CharSequence amount,
                                       boolean showMore) {
        ((TextView) view.findViewById(R.id.group_title)).setText(title);
        ((TextView) view.findViewById(R.id.group_amount)).setText(amount);
        MoreData data = new MoreData();
        data.key = key;
        data.title = title;
        View more = view.findViewById(R.id.group_more);
        more.setTag(data);
        // INVISIBLE rather than GONE, so the button still takes its space and rows line up whether
        // or not it shows.
        more.setVisibility(showMore ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected View newGroupView(Context context, Cursor cursor, boolean isExpanded, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.segment_group, parent, false);
    }

    @Override
    protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
    }

    @Override
    protected View newChildView(Context context, Cursor cursor, boolean isLastChild, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_row, parent, false);
        // Sets the click listener once per inflated row; recycled rows keep it.
        childBinder.initViews(view);
        return view;
    }

    @Override
    protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
        // The binder reads column indexes from the first child cursor it binds and keeps them, so
        // every group's child cursor must have the same columns in the same order.
        childBinder.bindView(view, cursor);
    }
}
