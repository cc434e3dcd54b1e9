package com.qualatec.framework.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers. Server times (the Thrift time fields, like the header timestamps the app
 * sends as currentTimeMillis() / 1000) are in seconds: formatTime, formatDate, formatDateTime,
 * format and daysSince take seconds. Device-clock times (isToday, isExpired(Long),
 * shouldShowTime, formatMillis, durations) are in milliseconds.
 */
public class DateUtils {
    private static final long MINUTE = 60 * 1000L;
    private static final String WEEK_DAYS = "日一二三四五六";

    /** Today "HH:mm", this year "MM-dd HH:mm", else "yyyy-MM-dd". */
    public static String formatTime(long seconds) {
        long millis = seconds * 1000L;
        if (isToday(millis)) {
            return format(millis, "HH:mm");
        }
        if (field(millis, Calendar.YEAR) == getCurrentYear()) {
            return format(millis, "MM-dd HH:mm");
        }
        return format(millis, "yyyy-MM-dd");
    }

    public static String formatDate(long seconds) {
        return format(seconds * 1000L, "yyyy-MM-dd");
    }

    public static String formatDateTime(long seconds) {
        return format(seconds * 1000L, "yyyy-MM-dd HH:mm");
    }

    public static String format(long seconds) {
        return formatDateTime(seconds);
    }

    public static String formatMillis(long millis) {
        return format(millis, "yyyy-MM-dd HH:mm");
    }

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /** null when the text does not match the pattern. */
    public static Date parseDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** A duration in milliseconds, as whole seconds. */
    public static int formatDuration(long millis) {
        return toSeconds(millis);
    }

    public static int toSeconds(long millis) {
        return (int) (millis / 1000L);
    }

    /** Whole days from the given time (seconds) until now. */
    public static int daysSince(long seconds) {
        return (int) ((System.currentTimeMillis() - seconds * 1000L) / (24 * 60 * MINUTE));
    }

    public static boolean isToday(long millis) {
        return isSameDay(millis, System.currentTimeMillis());
    }

    /** A stored time (milliseconds) expires at the end of its day; null counts as expired. */
    public static boolean isExpired(Long millis) {
        return millis == null || !isToday(millis);
    }

    /** The same rule in seconds: expired once now is on a later day. */
    public static boolean isExpired(long seconds, long nowSeconds) {
        return !isSameDay(seconds * 1000L, nowSeconds * 1000L);
    }

    /** A chat time label is shown when more than five minutes passed since the last one. */
    public static boolean shouldShowTime(long lastMillis, long millis) {
        return millis - lastMillis > 5 * MINUTE;
    }

    /** Today's weekday, e.g. "星期一". */
    public static String getWeekDay() {
        return "星期" + WEEK_DAYS.charAt(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1);
    }

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000L;
    }

    /** The end of today (the next midnight), in seconds. */
    public static long expireTimeSeconds() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis() / 1000L;
    }

    private static boolean isSameDay(long millis, long otherMillis) {
        return field(millis, Calendar.YEAR) == field(otherMillis, Calendar.YEAR)
                && field(millis, Calendar.DAY_OF_YEAR) == field(otherMillis, Calendar.DAY_OF_YEAR);
    }

    private static int field(long millis, int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar.get(field);
    }

    private static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }
}
