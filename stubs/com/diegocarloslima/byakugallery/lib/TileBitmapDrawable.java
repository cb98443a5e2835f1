package com.diegocarloslima.byakugallery.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Stand-in for the image library's shared bitmap memory cache, which is not served here: one LruCache
 * of an eighth of the heap, sized by the bitmaps' bytes.
 */
public class TileBitmapDrawable {
    private static LruCache<String, Bitmap> cache;

    public static synchronized LruCache<String, Bitmap> e(Context context) {
        if (cache == null) {
            cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
        }
        return cache;
    }
}
