package com.renvedor.hiband_v3.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.renvedor.hiband_v3.service.NLService;

import java.io.File;

/**
 * App and system helpers: version, files, installed packages, notification access.
 */
public class SysUtil {
    private final Context context;

    public SysUtil(Context context) {
        this.context = context;
    }

    /** versionCode of this app. */
    public int getVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean fileIsExists(String path) {
        return new File(path).exists();
    }

    /** True when the package pkg is installed. */
    public static boolean checkAppExist(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Minutes as "H:M", e.g. 125 gives "2:5"; both parts parse as int. */
    public static String minutesToString(int minutes) {
        return minutes / 60 + ":" + minutes % 60;
    }

    /** True when this app's NLService is an enabled notification listener. */
    public static boolean isEnabled(Context context) {
        String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        if (flat != null) {
            ComponentName mine = new ComponentName(context, NLService.class);
            for (String name : flat.split(":")) {
                if (mine.equals(ComponentName.unflattenFromString(name))) {
                    return true;
                }
            }
        }
        return false;
    }
}
