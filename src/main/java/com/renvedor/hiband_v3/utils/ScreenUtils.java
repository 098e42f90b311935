/*
 * Reads the screen height and converts dp to pixels from the current display metrics.
 */
package com.renvedor.hiband_v3.utils;

import android.content.Context;

/**
 * Screen size and dp conversion.
 */
public class ScreenUtils {

    /** Screen height in pixels. */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 2.75 is 8.25,
        // plus 0.5 is 8.75, which becomes 8.
        return (int) (dpValue * scale + 0.5f);
    }
}
