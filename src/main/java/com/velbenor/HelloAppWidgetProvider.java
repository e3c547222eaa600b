/*
 * Redraws every home-screen widget instance on each update. It reads the date order and separator
 * from the default preferences once, then passes those shared values to
 * WidgetViewUtils.updateWidget for each id.
 */
package com.velbenor;

import app.format.DateOrder;
import app.format.PrefsReader;
import app.widget2.WidgetViewUtils;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class HelloAppWidgetProvider extends AppWidgetProvider {
    public static final int NONE;

    static {
        NONE = 0;
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] widgetIds) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(appWidgetManager, "appWidgetManager");
        Intrinsics.checkNotNullParameter(widgetIds, "widgetIds");
        SharedPreferences sharedPreferences = context.getSharedPreferences(android.preference.PreferenceManager.getDefaultSharedPreferencesName(context), 0);
        List list = PrefsReader.SEPARATORS;
        Intrinsics.checkNotNull(sharedPreferences);
        // Read once before the loop, so every widget in one update uses the same format.
        DateOrder dateOrder = PrefsReader.getDateOrder(sharedPreferences);
        char dateSeparator = PrefsReader.getDateSeparator(sharedPreferences);
        // One update per id; an empty array updates nothing.
        for (int i : widgetIds) {
            WidgetViewUtils.updateWidget(context, appWidgetManager, sharedPreferences, i, dateOrder, dateSeparator);
        }
    }
}
