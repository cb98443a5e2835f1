/*
 * Static locations and caches: cacheRoot is a hidden folder on external storage, previews are PNG
 * files in its cache subfolder named by package, and memoryCache is a shared in-memory LRU.
 */
package com.quatetix.lock.async;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Where the vault lives (cacheRoot, ending with a separator) and the disk cache of theme previews.
 */
public class ImageManager {
    public static String cacheRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.quatetix/";
    public static String cacheDir = cacheRoot + "cache/";
    public static LruCache<String, Bitmap> memoryCache;

    public static boolean isCached(String pkg) {
        return new File(cacheDir + pkg).exists();
    }

    public static void saveToDisk(String pkg, Bitmap bitmap) {
        // Creates the folder on the first save; its result is not checked, so a failure shows up
        // as the open below failing.
        new File(cacheDir).mkdirs();
        try (FileOutputStream out = new FileOutputStream(cacheDir + pkg)) {
            // PNG is lossless and ignores the quality value.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            // Errors are printed, not thrown, so a caller cannot tell that a save failed.
            e.printStackTrace();
        }
    }
}
