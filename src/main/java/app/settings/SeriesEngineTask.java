/*
 * Runnable whose mode-0 work picks a start day and calls SeriesExpander.expandSeries from it up to
 * the end of next month. The start day is today on the first run, or else the day after the date
 * stored in default SharedPreferences under "series_engine_run". After expanding, it notifies
 * BackupManager and stores the end date there for the next run.
 */
package app.settings;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.util.GregorianCalendar;

import kotlin.jvm.internal.Intrinsics;

/**
 * Mode 0 expands series up to SeriesExpander.lastDayOfNextMonth(); other modes do nothing.
 */
public final class SeriesEngineTask implements Runnable {
    public final int mode;
    public final Context context;

    public SeriesEngineTask(Context context, int mode) {
        this.mode = mode;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                runTask(this.context);
                return;
            default:
                return;
        }
    }

    private static void runTask(Context context) {
        Intrinsics.checkNotNullParameter(context, "$context");
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // 0 means no run has been stored yet; stored values use the packed layout day | month << 5
        // | year << 9.
        int lastRun = sharedPreferences.getInt("series_engine_run", 0);
        GregorianCalendar gregorianCalendar;
        if (lastRun == 0) {
            gregorianCalendar = new GregorianCalendar();
            int year = gregorianCalendar.get(1);
            int month = gregorianCalendar.get(2);
            int day = gregorianCalendar.get(5);
            gregorianCalendar.set(year, month, day, 0, 0, 0);
            gregorianCalendar.set(14, 0);
        } else {
            // resume on the day after the last packed run date
            gregorianCalendar = new GregorianCalendar(((lastRun >> 9) & 4095) + 0, (lastRun >> 5) & 15, (lastRun & 31) + 0);
            gregorianCalendar.add(5, 1);
        }
        GregorianCalendar lastDayOfNextMonth = SeriesExpander.lastDayOfNextMonth();
        // If the resume day is already past the end date, as on a repeated run before that end
        // moves, nothing is expanded or saved.
        if (!gregorianCalendar.after(lastDayOfNextMonth)) {
            SeriesExpander.expandSeries(gregorianCalendar, lastDayOfNextMonth, 0);
            BackupManager.dataChanged(context.getPackageName());
            // The end date is stored, not today, so the next run starts on the day after it.
            sharedPreferences.edit().putInt("series_engine_run", (lastDayOfNextMonth.get(2) << 5) | 0 | (lastDayOfNextMonth.get(1) << 9) | lastDayOfNextMonth.get(5)).apply();
        }
    }
}
