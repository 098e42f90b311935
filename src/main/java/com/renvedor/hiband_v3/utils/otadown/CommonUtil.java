package com.renvedor.hiband_v3.utils.otadown;

import java.util.Locale;

/**
 * Texts for the firmware update dialog.
 */
public class CommonUtil {

    /** Size in bytes as text, e.g. "512B", "1.50KB", "2.25MB". */
    public static String getSizeDesc(long size) {
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.2fKB", size / 1024f);
        } else if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", size / (1024f * 1024));
        }
        return String.format(Locale.US, "%.2fGB", size / (1024f * 1024 * 1024));
    }
}
