/*
 * Binds an expandable list in which each group is a category from the pie chart fragment and each
 * child list holds that category's items. Group rows and the pinned header both go through
 * bindCategoryRow, which takes the category's subtotal from the fragment's data map, so that map
 * must be loaded before any group is bound. Child cursors are queried per category using the same
 * filter choice as the fragment: fragment arguments in a custom view, shared preferences
 * otherwise. The group cursor's column indexes are cached the first time a cursor is set.
 */
package app.settings;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import app.database.ItemSeriesDao;
import app.format.AmountFormatUtils;
import app.format.PrefsReader;
import app.format.TagBinder;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class CategoryExpandableAdapter extends SegmentGroupAdapter {
    /**
     * -1 marks the column indexes as not yet resolved; changeCursor fills both from the first
     * non-null cursor.
     */
    public int idColumn = -1;
    public int nameColumn;
    public final PieChartFragment fragment;

    public CategoryExpandableAdapter(PieChartFragment fragment, Context context) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        this.fragment = fragment;
    }

    /**
     * Draws the floating header for a group by binding the fragment's pinned header view to that
     * group's cursor, so the header matches the row beneath it.
     */
    @Override
    public final void setPinnedGroup(int groupPosition) {
        PieChartFragment fragment = this.fragment;
        View headerView = fragment.getPinnedHeader();
        Cursor cursor = fragment.getAdapter().getGroup(groupPosition);
        Intrinsics.checkNotNullExpressionValue(cursor, "getGroup(...)");
        bindCategoryRow(headerView, cursor);
    }

    @Override
    public final void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(cursor, "cursor");
        super.bindGroupView(view, context, cursor, isExpanded);
        bindCategoryRow(view, cursor);
    }

    @Override
    public final void changeCursor(Cursor cursor) {
        // Indexes are resolved only once, so every later cursor must have the same column layout
        // as the first.
        if (cursor != null && this.idColumn < 0) {
            this.idColumn = cursor.getColumnIndex("_id");
            this.nameColumn = cursor.getColumnIndex("name");
        }
        super.changeCursor(cursor);
    }

    public final void bindCategoryRow(View view, Cursor cursor) {
        int categoryId = cursor.getInt(this.idColumn);
        PieChartFragment fragment = this.fragment;
        // A category with no entry in the data map yields null here, and buildAmountText decides
        // what text that produces.
        SparseArray map = (SparseArray) fragment.getDataMap().get(categoryId);
        List separators = PrefsReader.SEPARATORS;
        SpannableStringBuilder amount = AmountFormatUtils.buildAmountText(map, PrefsReader.isShowCurrencyAfterAmount(fragment.getPreferences()), -1, PrefsReader.isUseNegSign(fragment.getPreferences()));
        String name = cursor.getString(nameColumn);
        PeriodType segmentType = fragment.fromSegmentType;
        if (segmentType == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mFromSegmentType");
            throw null;
        }
        // The last flag is false only when the fragment was opened from a daily segment.
        SegmentGroupAdapter.bindGroupHeader(view, name, categoryId, amount, segmentType != PeriodType.DAY);
    }

    @Override
    public final Cursor getChildrenCursor(Cursor categoryCursor) {
        Intrinsics.checkNotNullParameter(categoryCursor, "categoryCursor");
        PieChartFragment fragment = this.fragment;

        int sign;
        boolean excludeTag;
        boolean allTags;
        // A custom view takes its tag filter from the "tag" argument and fixes sign 0 with neither
        // the exclude nor the all-tag mode. Otherwise the sign, tags and both modes come from
        // shared preferences.
        if (fragment.customView) {
            Bundle args = fragment.requireArguments();
            SparseIntArray tagMap = fragment.filterCounts;
            Intrinsics.checkNotNullParameter(tagMap, "tagMap");
            String tags = args.getString("tag", "");
            Intrinsics.checkNotNullExpressionValue(tags, "getString(...)");
            TagBinder.parseTagIds(tagMap, tags);
            sign = 0;
            excludeTag = false;
            allTags = false;
        } else {
            List separators = PrefsReader.SEPARATORS;
            sign = fragment.getPreferences().getInt("viewSign", 0);
            PrefsReader.loadFilterTags(fragment.getPreferences(), fragment.filterCounts);
            excludeTag = PrefsReader.isExcludeFilterTag(fragment.getPreferences());
            allTags = PrefsReader.isAllFilterTag(fragment.getPreferences());
        }
        ItemSeriesDao dbHelper = ItemSeriesDao.sInstance;
        if (dbHelper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sInstance");
            throw null;
        }
        String[] itemColumns = ItemSeriesDao.itemColumns;
        // The child query is limited to this group's category, the fragment's date range and its
        // memo, and is sorted by the preference sort order.
        int categoryId = categoryCursor.getInt(this.idColumn);
        int startDate = fragment.startDate;
        int endDate = fragment.endDate;
        SparseIntArray filterCounts = fragment.filterCounts;
        String filterMemo = fragment.memo;
        List separators1 = PrefsReader.SEPARATORS;
        Boolean ascending = PrefsReader.getSortOrder(fragment.getPreferences()).isAscending();
        Cursor query = dbHelper.queryItemsFiltered(itemColumns, categoryId, startDate, endDate, sign,
                filterCounts, excludeTag, allTags, filterMemo, 0, ascending);
        // The child binder caches its column indexes from this cursor before any child row is
        // bound.
        this.childBinder.initColumns(query);
        return query;
    }
}
