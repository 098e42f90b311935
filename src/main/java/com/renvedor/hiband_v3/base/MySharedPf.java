package com.renvedor.hiband_v3.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Process-wide store of the app's int and String settings. It holds the application context,
 * so it may be fetched from any Activity, Fragment or worker thread.
 */
public class MySharedPf {
    private static final String NAME = "hiband_v3";
    private static MySharedPf instance;
    private final Context context;

    private MySharedPf(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized MySharedPf getInstance(Context context) {
        // a new Application gets a store of its own
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new MySharedPf(context);
        }
        return instance;
    }

    private SharedPreferences sp() {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** An unset key reads as 0. */
    public int getInt(String key) {
        return sp().getInt(key, 0);
    }

    public void setInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    /** An unset key reads as null (e.g. no band bound for "deviceAddress"). */
    public String getString(String key) {
        return sp().getString(key, null);
    }

    /** A null value removes the key, so getString returns null again. */
    public void setString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }
}
