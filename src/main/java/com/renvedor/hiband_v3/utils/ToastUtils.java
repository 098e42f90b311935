package com.renvedor.hiband_v3.utils;

import android.widget.Toast;

import com.renvedor.hiband_v3.base.App;

/**
 * Short toasts shown with the application context, so callers pass no Context.
 */
public class ToastUtils {

    public static void showMessage(int resId) {
        Toast.makeText(App.getInstance(), resId, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(String msg) {
        Toast.makeText(App.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }
}
