package com.renvedor.hiband_v3.utils;

import android.content.Context;

import com.renvedor.hiband_v3.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date and duration helpers. Every pattern is applied with Locale.US so the digits stay ASCII:
 * the "yyyy-MM-dd" strings are database keys.
 */
public class TimeUtil {
    /** Full time stamp, as stored in sleep items and run records. */
    private static final String FULL = "yyyy-MM-dd HH:mm:ss";

    private static Date parse(String s, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(s);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Parses s with pattern; null when s does not match. */
    public static Calendar prease(String s, String pattern) {
        Date date = parse(s, pattern);
        if (date == null) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c;
    }

    /** Inverse of {@link #format(Calendar)}. */
    public static Calendar prease(String s) {
        return prease(s, FULL);
    }

    public static String format(Calendar c, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
        sdf.setTimeZone(c.getTimeZone());
        return sdf.format(c.getTime());
    }

    /** "yyyy-MM-dd HH:mm:ss" */
    public static String format(Calendar c) {
        return format(c, FULL);
    }

    /** Re-formats s from one pattern to another; "" when s does not match fromPattern. */
    public static String format(String s, String fromPattern, String toPattern) {
        Date date = parse(s, fromPattern);
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(toPattern, Locale.US).format(date);
    }

    /** Clock time "HH:mm:ss" of an epoch time in milliseconds. */
    public static String format(long time) {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date(time));
    }

    /** "yyyy-MM-dd HH:mm:ss" of an epoch time in milliseconds. */
    public static String formatFull(long time) {
        return new SimpleDateFormat(FULL, Locale.US).format(new Date(time));
    }

    /**
     * Calendar days from b to a (positive when a is later), whatever the hours and DST changes
     * in between.
     */
    public static int compareDay(Calendar a, Calendar b) {
        return (int) (dayNumber(a) - dayNumber(b));
    }

    private static long dayNumber(Calendar c) {
        Calendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        return utc.getTimeInMillis() / (24L * 3600 * 1000);
    }

    /** Minutes from b to a, both "yyyy-MM-dd HH:mm:ss". */
    public static int compareMinutes(String a, String b) {
        return (int) ((parse(a, FULL).getTime() - parse(b, FULL).getTime()) / 60000);
    }

    /** Minutes from b to a. */
    public static int compareMinutes(Calendar a, Calendar b) {
        return (int) ((a.getTimeInMillis() - b.getTimeInMillis()) / 60000);
    }

    /** True when both "yyyy-MM-dd HH:mm:ss" times fall in the same year and month. */
    public static boolean compareMonth(String a, String b) {
        return format(a, FULL, "yyyy-MM").equals(format(b, FULL, "yyyy-MM"));
    }

    /** Duration in seconds as hours and minutes, e.g. "1h30min", "5h", "45min". */
    public static String secndToString3(Context context, long seconds) {
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        String h = context.getString(R.string.time_unit_hour);
        String min = context.getString(R.string.time_unit_minute);
        if (hours > 0 && minutes > 0) {
            return hours + h + minutes + min;
        } else if (hours > 0) {
            return hours + h;
        }
        return minutes + min;
    }

    /** Duration given in minutes, in the same form as {@link #secndToString3}. */
    public static String secndToString4(Context context, int minutes) {
        return secndToString3(context, minutes * 60L);
    }

    /** Seconds of the day as clock text "HH:mm". */
    public static String secondToString(int seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 3600, seconds % 3600 / 60);
    }

    /** Elapsed milliseconds as "HH:mm:ss". */
    public static String secndToString2(long millis) {
        return timesToString(millis);
    }

    /** Duration in milliseconds as "HH:mm:ss"; the hours go beyond 24. */
    public static String timesToString(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /** Sunday that starts the Sunday-to-Saturday week of c, as a new object. */
    public static Calendar getSunday(Calendar c) {
        Calendar sunday = (Calendar) c.clone();
        sunday.add(Calendar.DATE, Calendar.SUNDAY - c.get(Calendar.DAY_OF_WEEK));
        return sunday;
    }

    /** Saturday that ends the Sunday-to-Saturday week of c, as a new object. */
    public static Calendar getSaturday(Calendar c) {
        Calendar saturday = (Calendar) c.clone();
        saturday.add(Calendar.DATE, Calendar.SATURDAY - c.get(Calendar.DAY_OF_WEEK));
        return saturday;
    }
}
