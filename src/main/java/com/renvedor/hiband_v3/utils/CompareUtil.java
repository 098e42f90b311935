package com.renvedor.hiband_v3.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Helpers for the "yyyy.MM.dd" dates of the week labels.
 */
public class CompareUtil {
    private static final String PATTERN = "yyyy.MM.dd";

    /** The current year, e.g. "2024". */
    public static String getCurrentYear() {
        return String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
    }

    /** Negative when date1 is earlier than date2, 0 when equal or unreadable, positive when later. */
    public static int compare_date(String date1, String date2) {
        try {
            return convert(date1).compareTo(convert(date2));
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static Calendar convert(String date) throws ParseException {
        Calendar c = Calendar.getInstance();
        c.setTime(new SimpleDateFormat(PATTERN, Locale.US).parse(date));
        return c;
    }
}
