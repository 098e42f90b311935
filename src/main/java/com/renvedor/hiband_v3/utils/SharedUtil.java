/*
 * Stores and reads single values in the private preferences file FILE_NAME, choosing the typed put
 * or get from the runtime class of the value or of the default. setParam and getParam share only
 * that file, so a key must be read back with a default of the same type it was stored with.
 */
package com.renvedor.hiband_v3.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static settings store for the firmware update keys. The stored type follows the runtime type of
 * the value (setParam) or of the default (getParam).
 */
public class SharedUtil {
    private static final String FILE_NAME = "share_data";

    /**
     * A value of any other type, or null, matches no branch, so nothing is put, but apply still
     * runs on the empty edit.
     */
    public static void setParam(Context context, String key, Object object) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        }
        // apply updates memory at once and writes to disk in the background, so a getParam
        // straight after already sees the value.
        editor.apply();
    }

    /**
     * Returns the stored value boxed as the default's type, or the default when the key is absent.
     */
    public static Object getParam(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        }
        // A default of any other type, or null, comes back as it is without the file being read.
        return defaultObject;
    }
}
