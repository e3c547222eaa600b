/*
 * Inflates a drawer menu of seven buttons and uses its arguments to hide those that do not apply.
 * With showAll false, the total and remains buttons are hidden, and the category button too when
 * the category id is positive. The activity's drawer layout and right drawer panel are cached on
 * ON_START, so closeDrawer can close that panel.
 */
package com.velbenor;

import app.format.ViewFormatter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public final class ViewMenuFragment extends Fragment implements LifecycleObserver {

    public DrawerLayout mDrawerLayout;
    public FrameLayout mDrawer;

    public ViewMenuFragment() {
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.content_view_drawer_menu, viewGroup, false);
        return view;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        ViewFormatter.setInitialLetterById(view, R.id.view_left_drawer_total_btn);
        ViewFormatter.setInitialLetterById(view, R.id.view_right_drawer_remains_btn);
        ViewFormatter.setInitialLetterById(view, R.id.segment_left_drawer_category_btn);
        ViewFormatter.setInitialLetterById(view, R.id.segment_left_drawer_day_btn);
        ViewFormatter.setInitialLetterById(view, R.id.segment_left_drawer_week_btn);
        ViewFormatter.setInitialLetterById(view, R.id.segment_left_drawer_month_btn);
        ViewFormatter.setInitialLetterById(view, R.id.segment_left_drawer_year_btn);

        // requireArguments throws IllegalStateException when no arguments were set. A missing
        // showAll reads as false, hiding total and remains; a missing categoryId reads as 0,
        // keeping the category button.
        Bundle args = requireArguments();
        boolean showAll = args.getBoolean("showAll");
        if (!showAll) {
            view.findViewById(R.id.view_left_drawer_total_btn).setVisibility(View.GONE);
            view.findViewById(R.id.view_right_drawer_remains_btn).setVisibility(View.GONE);
            int categoryId = args.getInt("categoryId");
            // Checked only when showAll is false; with showAll true, all seven buttons stay as
            // inflated.
            if (categoryId > 0) {
                view.findViewById(R.id.segment_left_drawer_category_btn).setVisibility(View.GONE);
            }
        }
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
        // findViewById is generic, so if right_drawer is not a FrameLayout this fails with
        // ClassCastException.
        mDrawer = activity.findViewById(R.id.right_drawer);
    }

    @Override
    public final void onAttach(Context activity) {
        super.onAttach(activity);
        // This registration is undone in onDetach.
        requireActivity().getLifecycle().addObserver(this);
    }

    public final void closeDrawer() {
        // Needs ON_START to have reached this observer; before that both fields are null and this
        // throws NullPointerException.
        mDrawerLayout.closeDrawer(mDrawer);
    }
}
