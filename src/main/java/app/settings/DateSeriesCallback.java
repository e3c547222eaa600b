package app.settings;

import android.util.SparseIntArray;

import java.util.GregorianCalendar;

/**
 * Receives either a date range with its filters, or a new start or end date (null when cleared).
 */
public interface DateSeriesCallback
{

    void onRangeSelected(GregorianCalendar start, GregorianCalendar end,
                         int categoryId, SparseIntArray tags, String memo);

    void onEndDateChanged(GregorianCalendar date);

    void onStartDateChanged(GregorianCalendar date);
}
