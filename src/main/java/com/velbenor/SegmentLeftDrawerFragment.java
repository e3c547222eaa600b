/*
 * Fills a side drawer with a category button and four period buttons, each with its own text
 * label, and decides which to show, highlight and caption for the current selection. onViewCreated
 * caches the buttons and their labels. The activity's ON_START caches the drawer layout and the
 * drawer panel. updateSegments later rewrites every button from a category id and two PeriodType
 * values. Button fields stay null until the view exists, so updateSegments must run after
 * onViewCreated, and closing needs ON_START to have been delivered.
 */
package com.velbenor;

import app.settings.BaseActivity;
import app.settings.PeriodType;

import app.format.ViewFormatter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import util.SchemaInitializer;

/**
 * Registration as an observer of the activity's lifecycle in onAttach is undone in onDetach;
 * keep the two paired so the activity never calls a detached fragment.
 */
public final class SegmentLeftDrawerFragment extends Fragment implements View.OnTouchListener, LifecycleObserver {

    /**
     * Taken from the activity's views, not from this fragment's layout, and null until ON_START
     * reaches this observer.
     */
    public DrawerLayout mDrawerLayout;
    public View mDrawer;
    public View mCategoryButton;
    public TextView mCategoryText;
    public View mDayButton;
    public TextView mDayText;
    public View mWeekButton;
    public TextView mWeekText;
    public View mMonthButton;
    public TextView mMonthText;
    public View mYearButton;
    public TextView mYearText;
    public Bundle savedState;

    public SegmentLeftDrawerFragment() {
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.fragment_segment_left_drawer, viewGroup, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        ViewFormatter.setInitialLetterById(view, R.id.segment_drawer_title);

        mCategoryButton = view.findViewById(R.id.segment_left_drawer_category_btn);
        // Every button wraps a child with the same id drawer_segment_button_text, so each label is
        // looked up inside its own button; a lookup on the whole view could not tell the five
        // apart.
        mCategoryText = mCategoryButton.findViewById(R.id.drawer_segment_button_text);
        ViewFormatter.setInitialLetter(mCategoryButton);
        mDayButton = view.findViewById(R.id.segment_left_drawer_day_btn);
        mDayText = mDayButton.findViewById(R.id.drawer_segment_button_text);
        ViewFormatter.setInitialLetter(mDayButton);
        mWeekButton = view.findViewById(R.id.segment_left_drawer_week_btn);
        mWeekText = mWeekButton.findViewById(R.id.drawer_segment_button_text);
        ViewFormatter.setInitialLetter(mWeekButton);
        mMonthButton = view.findViewById(R.id.segment_left_drawer_month_btn);
        mMonthText = mMonthButton.findViewById(R.id.drawer_segment_button_text);
        ViewFormatter.setInitialLetter(mMonthButton);
        mYearButton = view.findViewById(R.id.segment_left_drawer_year_btn);
        mYearText = mYearButton.findViewById(R.id.drawer_segment_button_text);
        ViewFormatter.setInitialLetter(mYearButton);
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        requireActivity().getLifecycle().removeObserver(this);
    }

    /**
     * The observer is added in onAttach, and LifecycleRegistry replays ON_START at once if the
     * activity has already started, so these views are also found when the fragment is added late.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public final void onLifecycleStart() {
        Activity activity = requireActivity();
        mDrawerLayout = activity.findViewById(R.id.drawer_layout);
        mDrawer = activity.findViewById(R.id.segment_left_drawer);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        requireActivity().getLifecycle().addObserver(this);
    }

    public final void closeDrawer() {
        // Throws NullPointerException if called before ON_START has reached this observer, because
        // both drawer fields are still null.
        mDrawerLayout.closeDrawer(mDrawer);
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning true consumes the touch, so it is not passed on while the drawer closes.
        closeDrawer();
        return true;
    }

    /**
     * nextIterationPeriodType picks the main case. CATEGORY highlights the category button and
     * lays out periods by periodType. Any other value is itself the period to lay out. periodType
     * then decides which extra period buttons are offered.
     */
    public final void updateSegments(int categoryId, CharSequence categoryName, PeriodType periodType,
                                     PeriodType nextIterationPeriodType) {
        // Each button starts from its reset state and generic text, so nothing highlighted or
        // captioned by an earlier call carries over.
        SchemaInitializer.resetButton(mCategoryButton);
        mCategoryText.setText(R.string.all_categories);
        SchemaInitializer.resetButton(mDayButton);
        mDayText.setText(R.string.day_generic);
        SchemaInitializer.resetButton(mWeekButton);
        mWeekText.setText(R.string.week_generic);
        SchemaInitializer.resetButton(mMonthButton);
        mMonthText.setText(R.string.month_generic);
        SchemaInitializer.resetButton(mYearButton);
        mYearText.setText(R.string.year_generic);

        // The cast requires the host to be a BaseActivity; any other host throws
        // ClassCastException here.
        BaseActivity activity = (BaseActivity) requireActivity();
        // Records that the category button holds the highlight, so the period cases below skip
        // highlighting their own button.
        boolean categoryButtonAdded = false;
        PeriodType currentPeriodType;
        if (nextIterationPeriodType == PeriodType.CATEGORY) {
            SchemaInitializer.highlightButton(mCategoryButton);
            SchemaInitializer.setSegmentText(mCategoryText, activity, categoryName, categoryId, R.string.specific_category);
            categoryButtonAdded = true;
            currentPeriodType = periodType;
        } else {
            // A category id of zero or less is treated as no specific category, so the category
            // button is offered with a caption. A positive id leaves it as reset.
            if (categoryId <= 0) {
                mCategoryButton.setVisibility(View.VISIBLE);
                SchemaInitializer.setSegmentText(mCategoryText, activity, categoryName, categoryId, R.string.specific_category);
            }
            currentPeriodType = nextIterationPeriodType;
        }

        // currentPeriodType must not be null, since a switch on a null enum throws
        // NullPointerException. With nextIterationPeriodType and periodType both CATEGORY, this
        // lands in default and no period button is shown.
        switch (currentPeriodType) {
            case NONE:
                showDayButton(activity, categoryName, categoryId);
                showWeekButton(activity, categoryName, categoryId);
                showMonthButton(activity, categoryName, categoryId);

                showYearButton(activity, categoryName, categoryId);
                break;
            case DAY:
                if (!categoryButtonAdded) {
                    SchemaInitializer.highlightButton(mDayButton);
                    SchemaInitializer.setSegmentText(mDayText, activity, categoryName, categoryId, R.string.specific_day);
                }

                // Cases cascade. NONE shows month and year, then falls into YEAR, which shows
                // month again, then into MONTH, which shows week. So NONE ends with month, year
                // and week visible, YEAR with month and week, and MONTH with week only. DAY, WEEK
                // and CATEGORY add nothing.
                switch (periodType) {
                    case NONE:
                        showMonthButton(activity, categoryName, categoryId);
                        showYearButton(activity, categoryName, categoryId);
                        // Intentionally fall through.
                    case YEAR:
                        showMonthButton(activity, categoryName, categoryId);
                        // Intentionally fall through.
                    case MONTH:
                        showWeekButton(activity, categoryName, categoryId);
                        break;
                    default:
                        break;
                }
                break;
            // Example: nextIterationPeriodType WEEK, periodType NONE and categoryId 0 give the
            // category, day, year and month buttons shown and captioned, with week highlighted.
            case WEEK:
                showDayButton(activity, categoryName, categoryId);
                if (!categoryButtonAdded) {
                    SchemaInitializer.highlightButton(mWeekButton);
                    SchemaInitializer.setSegmentText(mWeekText, activity, categoryName, categoryId, R.string.specific_week);
                }

                // NONE shows year and falls into YEAR, which shows month; any other periodType
                // adds nothing here.
                switch (periodType) {
                    case NONE:
                        showYearButton(activity, categoryName, categoryId);
                        // Intentionally fall through.
                    case YEAR:
                        showMonthButton(activity, categoryName, categoryId);
                        break;
                    default:
                        break;
                }
                break;
            case MONTH:
                showDayButton(activity, categoryName, categoryId);
                showWeekButton(activity, categoryName, categoryId);
                if (!categoryButtonAdded) {
                    SchemaInitializer.highlightButton(mMonthButton);
                    SchemaInitializer.setSegmentText(mMonthText, activity, categoryName, categoryId, R.string.specific_month);
                }
                // Year is offered only when periodType is NONE.
                if (periodType == PeriodType.NONE) {
                    showYearButton(activity, categoryName, categoryId);
                }
                break;
            // Day, week and month are shown whatever periodType is; nothing here depends on it.
            case YEAR:
                showDayButton(activity, categoryName, categoryId);
                showWeekButton(activity, categoryName, categoryId);
                showMonthButton(activity, categoryName, categoryId);

                if (!categoryButtonAdded) {
                    SchemaInitializer.highlightButton(mYearButton);
                    SchemaInitializer.setSegmentText(mYearText, activity, categoryName, categoryId, R.string.specific_year);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each show method makes its button visible and hands its label, the category and its own
     * specific_ string id to setSegmentText, replacing the generic text set at reset.
     */
    public final void showDayButton(BaseActivity activity, CharSequence categoryName, int categoryId) {
        mDayButton.setVisibility(View.VISIBLE);
        SchemaInitializer.setSegmentText(mDayText, activity, categoryName, categoryId, R.string.specific_day);
    }

    public final void showWeekButton(BaseActivity activity, CharSequence categoryName, int categoryId) {
        mWeekButton.setVisibility(View.VISIBLE);
        SchemaInitializer.setSegmentText(mWeekText, activity, categoryName, categoryId, R.string.specific_week);
    }

    public final void showMonthButton(BaseActivity activity, CharSequence categoryName, int categoryId) {
        mMonthButton.setVisibility(View.VISIBLE);
        SchemaInitializer.setSegmentText(mMonthText, activity, categoryName, categoryId, R.string.specific_month);
    }

    public final void showYearButton(BaseActivity activity, CharSequence categoryName, int categoryId) {
        mYearButton.setVisibility(View.VISIBLE);
        SchemaInitializer.setSegmentText(mYearText, activity, categoryName, categoryId, R.string.specific_year);
    }
}
