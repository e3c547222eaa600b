/*
 * Runs a right-hand drawer as a popup menu of the same five segment buttons. It is locked against
 * swipes, showPopup opens it with the menu shifted down to the tapped row, and a touch on the menu
 * closes it. updateSegmentVisibility hides the buttons that do not apply to the current selection
 * and clears that row offset. Drawer views are cached when the activity starts, so opening and
 * closing need ON_START to have been delivered first.
 */
package com.velbenor;

import app.settings.PeriodType;

import app.format.ViewFormatter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public final class SegmentRightDrawerFragment extends Fragment implements View.OnTouchListener, LifecycleObserver {
    public LinearLayout mDrawerMenu;
    public DrawerLayout mDrawerLayout;
    public View mDrawer;
    public Bundle savedState;
    public View mCategoryButton;
    public View mDayButton;
    public View mWeekButton;
    public View mMonthButton;
    public View mYearButton;

    /**
     * Scratch array reused for both window lookups in showPopup; index 1 holds the y coordinate.
     */
    public final int[] mDrawerMenuLocation = new int[2];

    public SegmentRightDrawerFragment() {
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.fragment_segment_right_drawer, viewGroup, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        mDrawerMenu = view.findViewById(R.id.segment_right_drawer_menu_layout);
        // A touch on the menu area that no child button consumes reaches onTouch and closes the
        // drawer.
        mDrawerMenu.setOnTouchListener(this);

        // These ids match the left drawer's layout, but they are looked up only inside
        // mDrawerMenu.
        mCategoryButton = mDrawerMenu.findViewById(R.id.segment_left_drawer_category_btn);
        mDayButton = mDrawerMenu.findViewById(R.id.segment_left_drawer_day_btn);
        mWeekButton = mDrawerMenu.findViewById(R.id.segment_left_drawer_week_btn);
        mMonthButton = mDrawerMenu.findViewById(R.id.segment_left_drawer_month_btn);
        mYearButton = mDrawerMenu.findViewById(R.id.segment_left_drawer_year_btn);
        ViewFormatter.setInitialLetter(mCategoryButton);
        ViewFormatter.setInitialLetter(mDayButton);
        ViewFormatter.setInitialLetter(mWeekButton);
        ViewFormatter.setInitialLetter(mMonthButton);
        ViewFormatter.setInitialLetter(mYearButton);
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        requireActivity().getLifecycle().removeObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public final void onLifecycleStart() {
        Activity activity = requireActivity();
        mDrawerLayout = activity.findViewById(R.id.drawer_layout);
        mDrawer = activity.findViewById(R.id.right_drawer);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                GravityCompat.END);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        requireActivity().getLifecycle().addObserver(this);
    }

    public final void closeDrawer() {
        mDrawerLayout.closeDrawer(mDrawer);
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        closeDrawer();
        return true;
    }

    /**
     * Opens the drawer with its menu level with the tapped row. The drawer stays locked against
     * swipes; code may still open it.
     */
    public final void showPopup(View view) {
        view.getLocationInWindow(mDrawerMenuLocation);
        // The row's y must be copied out here, because the next call overwrites the same array
        // with the drawer's position.
        int rowTop = mDrawerMenuLocation[1];
        mDrawer.getLocationInWindow(mDrawerMenuLocation);
        // Padding is the row's offset below the drawer's top, clamped at zero. A row at y 600 in a
        // drawer at y 80 gives 520 px; a row above the drawer gives 0.
        mDrawerMenu.setPadding(0, Math.max(0, rowTop - mDrawerMenuLocation[1]), 0, 0);
        mDrawerLayout.openDrawer(mDrawer);
    }

    /**
     * Starts with all five buttons visible, then hides the category button for a positive id or a
     * CATEGORY primary, and hides the current period and those after it.
     */
    public final void updateSegmentVisibility(PeriodType primaryPeriodType, int categoryId, PeriodType secondaryPeriodType) {
        mCategoryButton.setVisibility(View.VISIBLE);
        mDayButton.setVisibility(View.VISIBLE);
        mWeekButton.setVisibility(View.VISIBLE);
        mMonthButton.setVisibility(View.VISIBLE);
        mYearButton.setVisibility(View.VISIBLE);

        if (categoryId > 0 || primaryPeriodType == PeriodType.CATEGORY) {
            mCategoryButton.setVisibility(View.GONE);
        }

        // When the primary type is CATEGORY, the period comes from secondaryPeriodType. The result
        // must not be null, or the switch throws NullPointerException.
        PeriodType currentPT = primaryPeriodType == PeriodType.CATEGORY ? secondaryPeriodType : primaryPeriodType;
        // Fall-through hides buttons from the matched period down to year. DAY hides all four,
        // WEEK hides week, month and year, MONTH hides month and year, and YEAR hides only year.
        // NONE or CATEGORY hide none. Example: CATEGORY with MONTH and id 0 leaves only day and
        // week.
        switch (currentPT) {
            case DAY:
                mDayButton.setVisibility(View.GONE);
                // Intended fall through
            case WEEK:
                mWeekButton.setVisibility(View.GONE);
                // Intended fall through
            case MONTH:
                mMonthButton.setVisibility(View.GONE);
                // Intended fall through
            case YEAR:
                mYearButton.setVisibility(View.GONE);
        }

        // Clears the offset set by showPopup, so the menu starts at the top until the next
        // showPopup.
        mDrawerMenu.setPadding(0, 0, 0, 0);
    }
}
