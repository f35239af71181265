/*
 * Measures both cache folders recursively and reports the total in KB below 1 MB, otherwise in MB.
 * Clearing deletes each folder's contents depth-first, keeps the folders themselves, and reports
 * progress after each folder. Both run on the calling thread.
 */
package app.util;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * The app's cache: its internal and external cache folders.
 */
public class CacheUtil {

    public interface ProgressListener {
        /**
         * Percent of the cache cleared; 100 when done.
         */
        void onProgress(int progress);
    }

    public static String getCacheSize(Context context) {
        long size = sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir());
        // 512000 bytes gives "500.00KB" and 3145728 gives "3.00MB"; Locale.US keeps the decimal
        // point a dot.
        if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.2fKB", size / 1024.0);
        }
        return String.format(Locale.US, "%.2fMB", size / (1024.0 * 1024.0));
    }

    public static void clearCache(Context context, ProgressListener listener) {
        File[] dirs = {context.getCacheDir(), context.getExternalCacheDir()};
        for (int i = 0; i < dirs.length; i++) {
            // getExternalCacheDir may return null when external storage is unavailable; such a
            // folder is skipped but still counts toward progress.
            File[] children = dirs[i] == null ? null : dirs[i].listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
            // With two folders this reports 50 and then 100; the listener must be non-null.
            listener.onProgress((i + 1) * 100 / dirs.length);
        }
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static void delete(File file) {
        // Children go first because File.delete fails on a non-empty directory; listFiles returns
        // null for a plain file, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
