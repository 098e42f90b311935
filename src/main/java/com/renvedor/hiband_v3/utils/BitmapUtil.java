package com.renvedor.hiband_v3.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Avatar image helpers.
 */
public class BitmapUtil {

    /** Copy of bitmap scaled to width x height. */
    public static Bitmap scale(int width, int height, Bitmap bitmap) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Copies the file at srcPath to dstPath. An existing destination is replaced only when
     * overwrite is true. A failed copy is logged.
     */
    public static void copyFile(String srcPath, String dstPath, boolean overwrite) {
        File dst = new File(dstPath);
        if (dst.exists() && !overwrite) {
            return;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(srcPath);
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
