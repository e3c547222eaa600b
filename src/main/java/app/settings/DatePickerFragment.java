/*
 * Shows a DatePickerDialog preset to the date a subclass supplies. The subclass also decides
 * whether the calendar view shows, and it receives the picked date as the dialog's
 * OnDateSetListener.
 */
package app.settings;

import android.app.DatePickerDialog;
import android.app.Dialog;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.GregorianCalendar;

public abstract class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    public abstract GregorianCalendar getCalendar();

    public abstract boolean isCalendarViewShown();

    /**
     * Final, so every subclass gets the same dialog; getCalendar is read each time the dialog is
     * created, including when the fragment is recreated.
     */
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = getCalendar();
        // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH. Both Calendar and
        // DatePickerDialog count months from 0, so no shift is needed.
        DatePickerDialog datePickerDialog = new DatePickerDialog(requireContext(), this, calendar.get(1), calendar.get(2), calendar.get(5));
        datePickerDialog.getDatePicker().setCalendarViewShown(isCalendarViewShown());
        return datePickerDialog;
    }
}
