/*
 * Deletes everything inside the app's files and cache folders but keeps the two folders
 * themselves. Sums their sizes into a readable string.
 */
package com.xk.span.zutuan.utils;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * Empties the app's files and cache folders and measures them.
 */
public class DeleteCache {
    public static void cleanFiles(Context context) {
        deleteContents(context.getFilesDir());
    }

    public static void cleanInternalCache(Context context) {
        deleteContents(context.getCacheDir());
    }

    /**
     * Sizes under 1024 bytes come back whole with "B". Larger sizes are divided by 1024 until
     * below 1024 or at GB: 1536 bytes gives "1.50KB", and 3 MiB gives "3.00MB".
     */
    public static String getCacheSize(File files, File cache) throws Exception {
        double size = folderSize(files) + folderSize(cache);
        if (size < 1024) {
            return (long) size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        int unit = -1;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", size, units[unit]);
    }

    /**
     * Recurses into subfolders and adds file lengths. A folder that can't be listed counts as 0.
     */
    private static long folderSize(File dir) {
        long size = 0;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                size += child.isDirectory() ? folderSize(child) : child.length();
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    // The folder is emptied first, because File.delete fails on a folder that
                    // still has entries.
                    deleteContents(child);
                }
                child.delete();
            }
        }
    }
}
