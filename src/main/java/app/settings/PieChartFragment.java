/*
 * Builds the category breakdown for one period. loadCursor runs a filtered subtotal query, keeps
 * the per-category amounts in dataMap, and returns a cursor over only the categories that
 * appeared; CategoryExpandableAdapter shows those categories as groups together with their
 * amounts. The period bounds, title and originating segment type all come from the fragment
 * arguments, which are read in onAttach and in the group getters. openChart passes the same
 * dataMap to PieChartActivity once it has been loaded.
 */
package app.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseIntArray;

import app.database.CategoryDao;
import app.database.ItemSeriesDao;
import app.format.AmountFormatUtils;
import app.format.PrefsReader;
import app.format.TagBinder;
import app.widget2.WidgetViewUtils;

import com.velbenor.PieChartActivity;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/** list fragment that displays category totals for a period. */
public final class PieChartFragment extends SegmentFragment {

    /**
     * Set in onAttach and read by the adapter when it binds rows; it is NONE when the argument is
     * missing.
     */
    public PeriodType fromSegmentType;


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
        // A custom view takes its tags from the "tag" argument and fixes sign 0 with neither the
        // exclude nor the all-tag mode. Otherwise the sign, tags and modes come from shared
        // preferences.
        if (customView) {
            // read data from bundle
            Bundle args = requireArguments();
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
        // Both the amount map and the list of category ids below are read from this single cursor.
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

        CategoryDao categoryDbHelper = WidgetViewUtils.getCategoryDao();
        // Only the categories found in the subtotals are queried, so the groups line up with the
        // keys of dataMap.
        return categoryDbHelper.queryByIds(categoryIds);
    }

    @Override
    public final PeriodType getSegmentType() {
        PeriodType segmentType = (PeriodType) requireArguments().getSerializable("from_segment_type");
        return segmentType == null ? PeriodType.NONE : segmentType;
    }

    @Override
    public final int getGroupCategoryId(MoreData data) {
        // The group key is used directly as the category id.
        return data.key;
    }

    @Override
    public final int getGroupEndDate(int key) {
        // The key is ignored: every group shares the period end taken from the "end_date"
        // argument, or -1 when that argument is absent.
        return requireArguments().getInt("end_date", -1);
    }

    @Override
    public final int getGroupStartDate(MoreData data) {
        return requireArguments().getInt("start_date", -1);
    }

    @Override
    public final CharSequence getItemTitle(MoreData data) {
        return requireArguments().getCharSequence("title");
    }

    @Override
    public final void onAttach(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        super.onAttach(context);
        Bundle args = requireArguments();
        PeriodType segmentType =
                (PeriodType) args.getSerializable("from_segment_type");
        fromSegmentType = segmentType == null ? PeriodType.NONE : segmentType;
        CharSequence subTitle = args.getCharSequence("title");
        // With a non-empty "title" argument, the screen title is that text followed by a suffix
        // string; otherwise a fallback string is used.
        title = subTitle != null && subTitle.length() != 0
                ? subTitle + " " + getString(2131755289)
                : getString(2131755288);
    }

    @Override
    public final void openChart() {
        // Nothing happens until loadCursor has filled dataMap.
        if (dataMap != null) {
            // delegate this to the parent activity
            Activity activity = requireActivity();
            Intent intent = new Intent(activity, PieChartActivity.class);
            CharSequence title = activity.getTitle();
            intent.putExtra("title", title);
            // The amount map is flattened so that it can travel as an intent extra.
            intent.putExtra("data", AmountFormatUtils.flattenAmounts(getDataMap()));
            startActivity(intent);
            // The slide animation is applied right after startActivity so that it covers this
            // transition.
            activity.overridePendingTransition(com.velbenor.R.anim.slide_in_right, com.velbenor.R.anim.slide_out_left);
        }
    }
}
