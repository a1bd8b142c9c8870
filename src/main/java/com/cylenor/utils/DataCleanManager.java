/*
 * Reports and clears cache space across three places: the internal cache folder, the external one
 * when storage is mounted, and the image cache path from ConsTants. Both public methods walk the
 * same folder list from cacheDirs. Sizes are summed recursively and turned into a short text.
 * Clearing deletes each folder's contents but keeps the folders themselves.
 */
package com.cylenor.utils;

import android.content.Context;
import android.os.Environment;

import com.velvolix.share.ConsTants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Size and clearing of the app's cache folders, the image cache included. */
public class DataCleanManager {

    public static String getTotalCacheSize(Context context) throws Exception {
        long size = 0;
        for (File dir : cacheDirs(context)) {
            size += getFolderSize(dir);
        }
        return getFormatSize(size);
    }

    public static void clearAllCache(Context context) {
        for (File dir : cacheDirs(context)) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteDir(child);
                }
            }
        }
    }

    private static List<File> cacheDirs(Context context) {
        List<File> dirs = new ArrayList<File>();
        dirs.add(context.getCacheDir());
        // The external folder is included only when storage is mounted and the platform returns a
        // folder.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && context.getExternalCacheDir() != null) {
            dirs.add(context.getExternalCacheDir());
        }
        dirs.add(new File(ConsTants.BASE_IMAGE_CACHE));
        return dirs;
    }

    private static long getFolderSize(File file) {
        File[] children = file.listFiles();
        // listFiles gives null for a plain file and for a folder that can't be read; the folder
        // then counts as zero.
        if (children == null) {
            return file.isFile() ? file.length() : 0;
        }
        long size = 0;
        for (File child : children) {
            size += getFolderSize(child);
        }
        return size;
    }

    /**
     * Children go first because a folder has to be empty before delete succeeds; a failed delete
     * is ignored.
     */
    private static void deleteDir(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        file.delete();
    }

    /** e.g. 0B, 12.50KB, 3.20MB. */
    private static String getFormatSize(long size) {
        String[] units = {"B", "KB", "MB", "GB"};
        double value = size;
        int unit = 0;
        // Example: 12800 bytes divides once to 12.5 and prints 12.50KB. Past GB the number just
        // keeps growing, so 5 TB prints as 5120.00GB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        if (unit == 0) {
            return size + "B";
        }
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }
}
