package be.soldara.bipt.qos3.android_plugin.helpers;

import java.util.Calendar;
import java.util.Date;

/**
 * Period bounds in the device's time zone. A period runs from its first to its last millisecond:
 * a day from 00:00:00.000 to 23:59:59.999, a week from Monday to Sunday, a month from its first
 * to its last day.
 */
public class DateHelper {

    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * Whole calendar days from the day of start to the day of end; rounding absorbs a daylight
     * saving shift between them.
     */
    public static Long getDaysBetween(Date start, Date end) {
        return Math.round((getStartOfDay(end).getTime() - getStartOfDay(start).getTime()) / (double) DAY);
    }

    public static int getDaysInMonth(Date date) {
        return calendar(date).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static Date getOneMonthAgo() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -1);
        return calendar.getTime();
    }

    public static Date getStartOfDay(Date date) {
        Calendar calendar = calendar(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static Date getEndOfDay(Date date) {
        return lastMillisecond(getStartOfDay(date), Calendar.DAY_OF_MONTH, 1);
    }

    public static Date getStartOfWeek(Date date) {
        Calendar calendar = calendar(getStartOfDay(date));
        // Calendar numbers Sunday 1 to Saturday 7; Monday starts the week.
        int daysSinceMonday = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        calendar.add(Calendar.DAY_OF_MONTH, -daysSinceMonday);
        return calendar.getTime();
    }

    public static Date getEndOfWeek(Date date) {
        return lastMillisecond(getStartOfWeek(date), Calendar.DAY_OF_MONTH, 7);
    }

    public static Date getStartOfMonth(Date date) {
        Calendar calendar = calendar(getStartOfDay(date));
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    public static Date getEndOfMonth(Date date) {
        return lastMillisecond(getStartOfMonth(date), Calendar.MONTH, 1);
    }

    /**
     * The last millisecond of the period of the given length that begins at start.
     */
    private static Date lastMillisecond(Date start, int field, int amount) {
        Calendar calendar = calendar(start);
        calendar.add(field, amount);
        calendar.add(Calendar.MILLISECOND, -1);
        return calendar.getTime();
    }

    private static Calendar calendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }
}
