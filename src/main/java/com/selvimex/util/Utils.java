/*
 * Static helpers that turn dates and times to text and back with default patterns in the device
 * locale, size a ListView to the total height of its rows, and set or cancel a repeating broadcast
 * alarm. Each single-argument conversion passes a null format to its two-argument form, which then
 * uses the default pattern. Both alarm methods build the PendingIntent from the same context,
 * request code and receiver class, so cancelling matches an alarm set with the same id and class.
 */
package com.selvimex.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class Utils {

    private Utils() {}

    public static String dateToString(Date date) {
        return Utils.dateToString(date, null);
    }

    public static String dateToString(Date date, String format) {
        format = format == null ? "dd/MM/yyyy" : format;

        Calendar calendario = Calendar.getInstance();
        calendario.setTime(date);

        // A new formatter is built on each call, so no SimpleDateFormat instance is shared between
        // callers.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
        return simpleDateFormat.format(calendario.getTime());
    }

    public static String dateHourToString(Date date) {
        return Utils.dateHourToString(date, null);
    }

    public static String dateHourToString(Date date, String format) {
        // HH is the 24-hour field, so an afternoon time comes out as 14:05 rather than 2:05.
        format = format == null ? "HH:mm" : format;

        Calendar calendario = Calendar.getInstance();
        calendario.setTime(date);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
        return simpleDateFormat.format(calendario.getTime());
    }

    public static Date stringToDate(String date) {
        return Utils.stringToDate(date, null);
    }

    public static Date stringToDate(String date, String format) {
        format = format == null ? "dd/MM/yyyy" : format;

        DateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
        Date dateProcessed = null;

        try {
            // On a ParseException the stack trace is printed and null is returned, so callers must
            // check for null.
            dateProcessed = dateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return dateProcessed;
    }

    public static Date stringHourToDate(String hour) {
        return Utils.stringHourToDate(hour, null);
    }

    public static Date stringHourToDate(String hour, String format) {
        format = format == null ? "HH:mm" : format;

        DateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
        // A time-only pattern leaves the date fields unset, so the result falls on the epoch day
        // in the default time zone.
        Date hourProcessed = null;

        try {
            hourProcessed = dateFormat.parse(hour);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return hourProcessed;
    }

    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;

        // If the list has not been laid out yet its width is 0, and rows are measured against that
        // width.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // A null convertView makes the adapter create a new view for each row.
            view = listAdapter.getView(i, null, listView);
            view.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            // Each row gets 10 extra pixels on top of its measured height.
            totalHeight += view.getMeasuredHeight() + 10;
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // With 3 rows of 50 px and a 2 px divider, the height is 3×(50+10) + 2×2 = 184; Math.max
        // keeps an empty adapter from adding a negative divider total.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    public static void cancelAlarmManager(Context context, int idNotification, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        // Flags of 0 with the same request code and class give a PendingIntent equal to the one
        // registered in activeAlarmManager, which cancel needs in order to find the alarm.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, idNotification, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    public static void activeAlarmManager(Context context, int idNotification, int type, long triggerAtMillis,
                                          long intervalMillis, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, idNotification, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // An earlier alarm with a matching PendingIntent is replaced; type takes an AlarmManager
        // alarm type, and both times are in milliseconds.
        alarmManager.setRepeating(type, triggerAtMillis, intervalMillis, pendingIntent);
    }

    /**
     * Pairs a result value with a message; it has no setters, so both are fixed at construction.
     */
    public static class PassValues<T> {
        private T object;
        private String message;

        public PassValues(T object, String message) {
            this.object = object;
            this.message = message;
        }

        public T getObject() {
            return object;
        }

        public String getMessage() {
            return message;
        }
    }

}
