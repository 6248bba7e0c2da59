package com.norvirex.android.util;

import android.app.DatePickerDialog;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Picks a date in a dialog and gives it, written in the asked format, to the screen's listener. */
public class DateTimePicker {
    /** A screen that takes picked dates (and times). */
    public interface DateTimePickerListener {
        void onDatePicked(String date);

        default void onTimePicked(String time) {
        }

        default void onDateTimePicked(String dateTime) {
        }
    }

    private final Context context;

    public DateTimePicker(Context context) {
        this.context = context;
    }

    /** Opens on selected; only days from minDate to maxDate (each 0: no limit) can be picked. */
    public void showDatePicker(Context context, String format, long minDate, long maxDate, Date selected) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(selected == null ? new Date() : selected);
        DatePickerDialog dialog = new DatePickerDialog(context, (view, year, month, day) -> {
            Calendar picked = Calendar.getInstance();
            picked.set(year, month, day);
            if (this.context instanceof DateTimePickerListener) {
                ((DateTimePickerListener) this.context).onDatePicked(new SimpleDateFormat(format, Locale.US).format(picked.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        if (minDate > 0) {
            dialog.getDatePicker().setMinDate(minDate);
        }
        if (maxDate > 0) {
            dialog.getDatePicker().setMaxDate(maxDate);
        }
        dialog.show();
    }

    /** As above, with the latest day and the opening day each a Date, a Calendar or milliseconds. */
    public void showDatePicker(Context context, String format, long minDate, Object maxDate, Object selected) {
        showDatePicker(context, format, minDate, millis(maxDate), new Date(millis(selected)));
    }

    private static long millis(Object date) {
        if (date instanceof Calendar) {
            return ((Calendar) date).getTimeInMillis();
        }
        return date instanceof Date ? ((Date) date).getTime() : ((Number) date).longValue();
    }

    // Used by the tournament schedule
    /** Opens on the time of selected; the picked time, written in format, goes to the screen's listener. */
    public void showTimePicker(Context context, String format, long selected, boolean is24HourView) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(selected);
        new android.app.TimePickerDialog(context, (view, hour, minute) -> {
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            if (this.context instanceof DateTimePickerListener) {
                ((DateTimePickerListener) this.context).onTimePicked(new SimpleDateFormat(format, Locale.US).format(calendar.getTime()));
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), is24HourView).show();
    }
}
