package com.google.android.gms.internal.play_billing;

import android.os.Bundle;

import app.settings.DayReportFragment;
import app.settings.MonthReportFragment;
import app.settings.PeriodType;
import app.settings.PieChartFragment;
import app.settings.SegmentListFragment2;
import app.settings.WeekReportFragment;
import app.settings.YearPeriodFormatter;

/**
 * The app's own static helpers that its callers reach under this name.
 */
public final class A_2 {
    private A_2() {
    }

    /** The segment list for args' "segment_type", with args as its arguments. */
    public static SegmentListFragment2 h(Bundle args) {
        SegmentListFragment2 fragment;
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
            default: // CATEGORY
                fragment = new PieChartFragment();
                break;
        }
        fragment.setArguments(args);
        return fragment;
    }
}
