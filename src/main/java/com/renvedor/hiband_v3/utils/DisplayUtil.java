package com.renvedor.hiband_v3.utils;

import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Text measuring for custom views.
 */
public class DisplayUtil {

    /** Bounds of text drawn with paint; null for null or empty text. */
    public static Rect getTextBounds(String text, Paint paint) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect;
    }
}
