package app.settings;

import android.util.SparseIntArray;

import java.util.GregorianCalendar;

/**
 * Receives either a date range with its filters, or a single date being set or cleared.
 */
public interface DateSeriesCallback
{

    void onRangeSelected(GregorianCalendar start, GregorianCalendar end,
                         int categoryId, SparseIntArray tags, String monthLabel);

    void onDateSelected(GregorianCalendar date);

    void onDateCleared(GregorianCalendar date);
}
