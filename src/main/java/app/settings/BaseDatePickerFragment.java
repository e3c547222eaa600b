package app.settings;

import android.app.DatePickerDialog;
import android.app.Dialog;

import androidx.fragment.app.l_2;

import java.util.Calendar;
import java.util.GregorianCalendar;

public abstract class BaseDatePickerFragment extends l_2 implements DatePickerDialog.OnDateSetListener {
    public abstract GregorianCalendar getCalendar();

    public abstract boolean isCalendarViewShown();

    @Override // androidx.fragment.app.l_2
    public final Dialog g0() {
        Calendar calendar = getCalendar();
        // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH. Both Calendar and
        // DatePickerDialog count months from 0, so no shift is needed.
        DatePickerDialog datePickerDialog = new DatePickerDialog(Z(), this, calendar.get(1), calendar.get(2), calendar.get(5));
        datePickerDialog.getDatePicker().setCalendarViewShown(isCalendarViewShown());
        return datePickerDialog;
    }
}
