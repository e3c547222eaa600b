/*
 * Each list reads its range and filters from the arguments in onAttach, builds its views and
 * adapter in onCreateView, and restarts loader 0 on every onStart so that changed preferences take
 * effect. The loaded cursor passes through the subclass's wrapCursor before the adapter gets it.
 * Scrolling keeps a pinned copy of the current group header. newInstance picks the subclass from
 * the segment_type argument.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import app.database.CursorDataLoader;

import com.velbenor.R;
import com.velbenor.SegmentActivity;

/**
 * Base of the segment lists in SegmentActivity: groups (periods or categories) with their totals,
 * and the items of a group as its children. The range and filters come from the arguments
 * (start_date, end_date, custom_view, memo) and the filter preferences; the groups are loaded by an
 * ItemCursorLoader that runs loadCursor() off the main thread.
 */
public abstract class SegmentFragment extends Fragment
        implements LoaderManager.LoaderCallbacks<Cursor>, AbsListView.OnScrollListener {
    /**
     * Taken from the start_date and end_date arguments; 0 when absent.
     */
    public int startDate;
    public int endDate;
    /** A custom view filters by its own "tag" argument, not by the sign and tag preferences. */
    public boolean customView;
    public String memo;
    /** The tag filter; each query refills it. */
    public final SparseIntArray filterCounts = new SparseIntArray();
    /** The screen title, shown as the activity's title while this list is on screen. */
    public CharSequence title;
    /** Group key to currency id to a one-element long array holding the group's total. */
    public SparseArray dataMap;
    private SharedPreferences preferences;
    private ExpandableListView listView;
    private View pinnedHeader;
    private SegmentGroupAdapter adapter;

    public abstract Cursor loadCursor();

    /** The group cursor that the adapter shows, made from the loaded cursor. */
    public abstract Cursor wrapCursor(Cursor cursor);

    public abstract SegmentGroupAdapter createAdapter(Context context);

    /** Whether groups are selected (for a compare). */
    public abstract boolean hasFilter();

    /** Clears the group selection. */
    public abstract void refreshUi();

    public abstract PeriodType getSegmentType();

    /** The drill-down arguments for a tapped group: its title, category, start and end date. */
    public abstract CharSequence getItemTitle(MoreData data);

    public abstract int getGroupCategoryId(MoreData data);

    public abstract int getGroupStartDate(MoreData data);

    public abstract int getGroupEndDate(int key);

    /** The bottom bar's chart button. */
    public abstract void openChart();

    /** The compare button shown while groups are selected; only the date lists select groups. */
    public void startCompare() {
    }

    public void resetSegment() {
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public ExpandableListView listView() {
        return listView;
    }

    public View getPinnedHeader() {
        return pinnedHeader;
    }

    public SegmentGroupAdapter getAdapter() {
        return adapter;
    }

    public SparseArray getDataMap() {
        return dataMap;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Arguments are read here, before any view exists, so subclasses can use startDate,
        // endDate, customView and memo from onCreateView onward.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Bundle args = requireArguments();
        startDate = args.getInt("start_date", 0);
        endDate = args.getInt("end_date", 0);
        customView = args.getBoolean("custom_view");
        memo = args.getString("memo");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.segment_list, container, false);
        listView = view.findViewById(R.id.group_list);
        // The empty view replaces the list while the adapter has no groups, including before the
        // first load finishes.
        listView.setEmptyView(view.findViewById(R.id.empty));
        pinnedHeader = view.findViewById(R.id.pinned);
        // The adapter is created here and not earlier, so getAdapter returns null until the view
        // exists.
        adapter = createAdapter(requireContext());
        listView.setAdapter(adapter);
        // The fragment listens to its own list, so that onScroll can update the pinned header.
        listView.setOnScrollListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so coming back to this list restores its title and reloads it with
        // the current preferences; title must be set before this.
        requireActivity().setTitle(title);
        refreshFilters();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The drawers offer what fits the list now on screen.
        ((SegmentActivity) requireActivity()).onSegmentShown(requireArguments());
    }

    /** Rereads the display and filter preferences and reloads the groups. */
    public void refreshFilters() {
        // Needs the adapter from onCreateView. The adapter's preferences are reloaded before the
        // query, so new rows bind with the current settings.
        adapter.load(preferences);
        // restartLoader, unlike initLoader, drops the previous result and runs a new query; loader
        // id 0 is the only one used here.
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new ItemCursorLoader(this, requireContext());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        updateCursor((CursorDataLoader) loader, cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Dropping the cursor here keeps the adapter from reading one that the loader is about to
        // close.
        adapter.changeCursor(null);
    }

    public void updateCursor(CursorDataLoader loader, Cursor cursor) {
        // The adapter never sees the raw cursor: wrapCursor turns it into group rows, and
        // changeCursor closes the cursor it replaces.
        adapter.changeCursor(wrapCursor(cursor));
    }

    /** Pins the header of the expanded group whose items fill the top of the list. */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Maps the flat position of the top row to a packed group and child position.
        long position = listView.getExpandableListPosition(firstVisibleItem);
        // When a child row is at the top, its group header has scrolled off, so a copy is pinned.
        // When a group row is at the top, the real header shows and the pinned copy hides.
        if (ExpandableListView.getPackedPositionType(position) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            adapter.setPinnedGroup(ExpandableListView.getPackedPositionGroup(position));
            pinnedHeader.setVisibility(View.VISIBLE);
        } else {
            pinnedHeader.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /** The segment list for args' "segment_type", with args as its arguments. */
    public static SegmentFragment newInstance(Bundle args) {
        SegmentFragment fragment;
        // The arguments must carry segment_type: a switch on a null enum throws
        // NullPointerException.
        switch ((PeriodType) args.getSerializable("segment_type")) {
            case DAY:
                fragment = new DayReportFragment();
                break;
            case WEEK:
                fragment = new WeekReportFragment();
                break;
            case MONTH:
                fragment = new MonthReportFragment();
                break;
            case YEAR:
                fragment = new YearPeriodFormatter();
                break;
            // Every type not listed above, PeriodType.NONE included, gets the category list.
            default: // CATEGORY
                fragment = new PieChartFragment();
                break;
        }
        // The same bundle becomes the fragment's arguments, which onAttach reads back.
        fragment.setArguments(args);
        return fragment;
    }
}
