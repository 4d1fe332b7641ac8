/*
 * Computes local-time bounds of the current day, week, month and year in epoch milliseconds. Every
 * public method starts from beginOfToday, a fresh Calendar at today's midnight, and moves one
 * field from there. End bounds step to the start of the next period and subtract 1 ms, so each is
 * the period's last inclusive instant.
 */
package com.zalvitia.isyblock.background.utils;

import java.util.Calendar;

/**
 * Bounds of the current day, week, month and year in epoch milliseconds, local time.
 */
public class CalendarUtils {

    /**
     * All four time-of-day fields are cleared, because a leftover second or millisecond would
     * shift every bound derived from this.
     */
    private static Calendar beginOfToday() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    public static long getBeginOfDay() {
        return beginOfToday().getTimeInMillis();
    }

    public static long getBeginOfYesterday() {
        Calendar calendar = beginOfToday();
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return calendar.getTimeInMillis();
    }

    public static long getEndThisWeek() {
        Calendar calendar = beginOfToday();
        // Setting DAY_OF_WEEK goes to the locale's first day of the current week. With Monday
        // first, a Wednesday becomes Monday; one week later is next Monday's midnight, and minus 1
        // ms gives Sunday 23:59:59.999.
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        calendar.add(Calendar.WEEK_OF_YEAR, 1);
        return calendar.getTimeInMillis() - 1;
    }

    public static long getBeginThisMonth() {
        Calendar calendar = beginOfToday();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis();
    }

    public static long getEndThisMonth() {
        Calendar calendar = beginOfToday();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, 1);
        return calendar.getTimeInMillis() - 1;
    }

    public static long getBeginThisYear() {
        Calendar calendar = beginOfToday();
        calendar.set(Calendar.DAY_OF_YEAR, 1);
        return calendar.getTimeInMillis();
    }

    public static long getEndThisYear() {
        Calendar calendar = beginOfToday();
        calendar.set(Calendar.DAY_OF_YEAR, 1);
        calendar.add(Calendar.YEAR, 1);
        return calendar.getTimeInMillis() - 1;
    }
}
