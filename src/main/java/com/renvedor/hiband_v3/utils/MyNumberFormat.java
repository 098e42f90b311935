package com.renvedor.hiband_v3.utils;

import java.util.Locale;

/**
 * Number texts for charts and runs. Decimal texts always use '.' (Locale.US), because callers
 * split them at the point.
 */
public class MyNumberFormat {

    /** Nearest whole number, for axis and value labels. */
    public static int toInt(float f) {
        return Math.round(f);
    }

    /**
     * Rounds a chart maximum up so that each of its five parts has one significant digit
     * (e.g. 8800 gives 10000, 12000 gives 15000, 112 gives 150). The result is never below f and
     * never 0, because callers divide by it.
     */
    public static int tobigInt(float f) {
        double part = f / 5.0;
        if (part <= 1) {
            return 5;
        }
        double power = Math.pow(10, Math.floor(Math.log10(part)));
        return (int) (Math.ceil(part / power) * power * 5);
    }

    /** Distance in km with two decimals. */
    public static String toDistance(float km) {
        return String.format(Locale.US, "%.2f", km);
    }

    /** Two decimals, always with a '.' separator (e.g. "6.50"). */
    public static String decim(double d) {
        return String.format(Locale.US, "%.2f", d);
    }

    /** Two digits, zero padded (e.g. "05"). */
    public static String intTo2(int i) {
        return String.format(Locale.US, "%02d", i);
    }
}
