/*
 * Binds an expandable list for a SegmentListFragment. Each group row is keyed by an int in column
 * 0, which getChildrenCursor uses as a date, and is shown with a title and an amount text from the
 * fragment's data map. A group's children come from an item query bounded by that key and the
 * fragment's filters. Group rows and the pinned header share the same header binding. Filter
 * settings come from shared preferences normally, or from the fragment arguments in a custom view.
 */
package app.settings;

import android.content.Context;
import android.database.Cursor;
import android.os.BaseBundle;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import java.util.List;

import app.database.ItemSeriesDao;
import app.format.AmountFormatUtils;
import app.format.ImmutableSparseIntArray;
import app.format.PrefsReader;
import app.format.TagBinder;

import kotlin.jvm.internal.Intrinsics;

public final class ExpenseTreeAdapter extends SegmentGroupAdapter {
    public ExpenseTreeAdapter(SegmentListFragment mFragment, Context context) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        this.host = mFragment;
    }

    /**
     * Rebinds the pinned header from the group cursor at groupPosition, using the same binding as
     * the group rows.
     */
    public final void setPinnedGroup(int groupPosition) {
        SegmentFragment list = this.host;
        View pinnedHeader = list.getPinnedHeader();
        Cursor groupCursor = list.getAdapter().getGroup(groupPosition);
        Intrinsics.checkNotNullExpressionValue(groupCursor, "getGroup(...)");
        this.bindChildView2(pinnedHeader, groupCursor);
    }

    public final void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(cursor, "cursor");
        // The view is reset to enabled first because views are reused. A group is disabled only
        // when a filter is active and its id is in selectedGroups.
        view.setEnabled(true);
        SegmentListFragment fragment = this.host;
        boolean hasFilter = fragment.hasFilter();
        if(hasFilter) {
            int groupId = cursor.getInt(0);
            // -1 marks an absent id, so any stored index, including 0, disables the row.
            int index = fragment.selectedGroups.get(groupId, -1);
            if(index >= 0) {
                view.setEnabled(false);
            }
        }
        super.bindGroupView(view, context, cursor, isExpanded);
        this.bindChildView2(view, cursor);
    }

    /**
     * The amount text comes from the data-map entry for the group id, using the superclass's
     * currencyAfterAmount and useNegSign. The last flag is true unless a category is set and the
     * last segment is a day; for example, categoryId 5 with a DAY segment gives false.
     */
    public final void bindChildView2(View view, Cursor cursor) {
        int id = cursor.getInt(0);
        SegmentListFragment segmentListFragment = this.host;
        SegmentGroupAdapter.bindGroupHeader(
                view,
                segmentListFragment.buildTitle(id),
                id,
                AmountFormatUtils.buildAmountText((SparseArray)segmentListFragment.getDataMap().get(id), currencyAfterAmount, -1, useNegSign),
                segmentListFragment.categoryId == 0 || segmentListFragment.getLastSegmentType() != PeriodType.DAY);
    }

    /**
     * Builds the child item cursor for one group. The key in column 0 is the lower date bound,
     * raised to startDate when that is later, and getLimitedPosition gives the upper bound. For
     * example, key 100 with startDate 120 queries from 120, while a startDate of 0 or less leaves
     * 100.
     */
    public final Cursor getChildrenCursor(final Cursor dataMapKeyCursor) {
        Intrinsics.checkNotNullParameter(dataMapKeyCursor, "dataMapKeyCursor");
        SegmentListFragment fragment = this.host;
        int viewSign;
        boolean excludeTagsMode;
        boolean includeTagsMode;

        if(!fragment.customView) {
            List separators = PrefsReader.SEPARATORS;
            // In the normal view, the sign and both tag modes come from preferences, and
            // loadFilterTags fills filterCounts in place.
            viewSign = fragment.getPreferences().getInt("viewSign", 0);
            PrefsReader.loadFilterTags(fragment.getPreferences(), fragment.filterCounts);
            excludeTagsMode = PrefsReader.isExcludeFilterTag(fragment.getPreferences());
            includeTagsMode = PrefsReader.isAllFilterTag(fragment.getPreferences());
        }
        else {
            // Custom view
            BaseBundle settings = fragment.getArguments();
            SparseIntArray tagMap = fragment.filterCounts;
            Intrinsics.checkNotNullParameter(tagMap, "tagMap");
            ImmutableSparseIntArray tagBinder = TagBinder.sTagBinder;
            String tagIds = settings.getString("tag", "");
            Intrinsics.checkNotNullExpressionValue(tagIds, "getString(...)");
            TagBinder.parseTagIds(tagMap, tagIds);
            includeTagsMode = false;
            excludeTagsMode = false;
            viewSign = 0;
        }

        int date = dataMapKeyCursor.getInt(0);
        ItemSeriesDao dao = ItemSeriesDao.sInstance;
        if(dao == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sInstance");
            throw null;
        }

        String[] columns = ItemSeriesDao.itemColumns;
        int category = fragment.categoryId;
        int startDate = fragment.startDate;
        int minDate = startDate > 0 ? Math.max(date, startDate) : date;
        int maxDate = fragment.getLimitedPosition(date);
        SparseIntArray filterCounts = fragment.filterCounts;
        String memo = fragment.memo;
        List separators2 = PrefsReader.SEPARATORS;
        // Sort direction follows the preference even in a custom view.
        Cursor cursor = dao.queryItemsFiltered(columns, category, minDate, maxDate, viewSign, filterCounts, excludeTagsMode, includeTagsMode, memo, 0, PrefsReader.getSortOrder(fragment.getPreferences()).isAscending());
        SegmentListFragment.trackCursor(cursor);
        return cursor;
    }
    public final SegmentListFragment host;
}
