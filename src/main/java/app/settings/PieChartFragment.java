package app.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseIntArray;

import app.database.CategoryDbHelper;
import app.database.ItemSeriesDao;
import app.format.AmountFormatUtils;
import app.format.PrefsReader;
import app.format.TagBinder;
import app.widget2.WidgetViewUtils;

import com.velbenor.PieChartActivity;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/** list fragment that displays category totals for a period. */
public final class PieChartFragment extends SegmentListFragment2 {

    public SegmentType fromSegmentType;


    @Override
    public final void resetSegment() { }

    @Override
    public final void refreshUi() { }

    @Override
    public final boolean hasFilter() { return false; }

    @Override
    public final SegmentGroupAdapter createAdapter(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return new app.settings.CategoryExpandableAdapter(this, context);
    }

    @Override
    public final Cursor wrapCursor(Cursor cursor) {
        Intrinsics.checkNotNullParameter(cursor, "cursor");
        return cursor;
    }

    @Override
    public final Cursor loadCursor() {
        int sign;
        boolean excludeTag;
        boolean allTags;
        if (customView) {
            // read data from bundle
            Bundle args = Y();
            SparseIntArray tagMap = filterCounts;
            Intrinsics.checkNotNullParameter(tagMap, "tagMap");
            String tags = args.getString("tag", "");
            Intrinsics.checkNotNullExpressionValue(tags, "getString(...)");
            TagBinder.parseTagIds(tagMap, tags);
            sign = 0;
            excludeTag = false;
            allTags = false;
        } else {
            List separators = PrefsReader.SEPARATORS;
            // read default settings from shared preferences
            sign = getPreferences().getInt("viewSign", 0);
            PrefsReader.loadFilterTags(getPreferences(), filterCounts);
            excludeTag = PrefsReader.isExcludeFilterTag(getPreferences());
            allTags = PrefsReader.isAllFilterTag(getPreferences());
        }
        // create the data mapping
        ItemSeriesDao dbHelper = ItemSeriesDao.sInstance;
        if (dbHelper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sInstance");
            throw null;
        }
        Cursor cursor = dbHelper.queryItemsFiltered(ItemSeriesDao.subtotalColumns, 0, startDate, endDate, sign, filterCounts, excludeTag, allTags, memo, 0, null);
        String[] categoryIds;
        try {
            this.dataMap = AmountFormatUtils.readAmountsByCategory(cursor);
            categoryIds = AmountFormatUtils.distinctCategoryIds(cursor);
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                WidgetViewUtils.closeQuietly(cursor, th);
            }
        }
        WidgetViewUtils.closeQuietly(cursor, null);

        CategoryDbHelper categoryDbHelper = WidgetViewUtils.getDatabaseHelper();
        return categoryDbHelper.queryByIds(categoryIds);
    }

    @Override
    public final SegmentType getSegmentType() {
        SegmentType segmentType = (SegmentType) Y().getSerializable("from_segment_type");
        return segmentType == null ? SegmentType.NONE : segmentType;
    }

    @Override
    public final int getGroupPosition(MoreData data) {
        return data.key;
    }

    @Override
    public final int getSegmentIndex(int groupPosition) {
        return Y().getInt("end_date", -1);
    }

    @Override
    public final int getItemIndex(MoreData data) {
        return Y().getInt("start_date", -1);
    }

    @Override
    public final CharSequence getItemTitle(MoreData data) {
        return Y().getCharSequence("title");
    }

    @Override
    public final void y(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        super.y(context);
        Bundle args = Y();
        SegmentType segmentType =
                (SegmentType) args.getSerializable("from_segment_type");
        fromSegmentType = segmentType == null ? SegmentType.NONE : segmentType;
        CharSequence subTitle = args.getCharSequence("title");
        title = subTitle != null && subTitle.length() != 0
                ? subTitle + " " + w(2131755289)
                : w(2131755288);
    }

    @Override
    public final void openChart() {
        if (dataMap != null) {
            // delegate this to the parent activity
            Activity activity = X();
            Intent intent = new Intent(activity, PieChartActivity.class);
            CharSequence title = activity.getTitle();
            intent.putExtra("title", title);
            intent.putExtra("data", AmountFormatUtils.flattenAmounts(getDataMap()));
            e0(intent);
            activity.overridePendingTransition(2130771994, 2130771996);
        }
    }
}
