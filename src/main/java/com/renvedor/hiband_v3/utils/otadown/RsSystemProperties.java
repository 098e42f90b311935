package com.renvedor.hiband_v3.utils.otadown;

import java.lang.reflect.Method;

/**
 * Reads system properties for the device information sent to the update server.
 */
public class RsSystemProperties {

    /**
     * The system property key, or def when it is unset. android.os.SystemProperties is hidden API,
     * so it is reached by reflection; without it the Java system properties are read.
     */
    public static String get(String key, String def) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, def);
        } catch (Exception e) {
            return System.getProperty(key, def);
        }
    }
}
