/*
 * Small static helpers for external storage, file paths and a shared guard against repeated
 * clicks.
 */
package com.cylenor.utils;

import android.os.Environment;

import java.io.File;

public class FileUtils {
    private static final long CLICK_INTERVAL = 500;
    /**
     * Shared by every caller; it starts at zero, so the first click is always accepted.
     */
    private static long lastClickTime;

    /** The external storage root, or null when it is not mounted. */
    public static String getSDPath() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return null;
    }

    public static boolean isFileExists(String path) {
        return new File(path).exists();
    }

    public static void createDirFile(String dir) {
        new File(dir).mkdirs();
    }

    /**
     * True when the click may go ahead: at least CLICK_INTERVAL ms have passed since the last
     * accepted click. A quick repeat returns false.
     */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        // Example: a click accepted at 1000 ms makes one at 1300 fail while lastClickTime stays at
        // 1000, so a click at 1500 passes.
        if (now - lastClickTime < CLICK_INTERVAL) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
