/*
 * Static shortcuts that pass messages straight to android.util.Log at error or info level, using
 * TAG when no tag is given.
 */
package com.renvedor.hiband_v3.utils;

import android.util.Log;

/**
 * Log wrapper.
 */
public class L {
    private static final String TAG = "hiband";

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
