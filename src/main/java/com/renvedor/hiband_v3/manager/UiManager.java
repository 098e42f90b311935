package com.renvedor.hiband_v3.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Screen switching. The caller finishes its own screen when it should close.
 */
public class UiManager {

    public static void switcher(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        // Only an Activity can start another one in its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
