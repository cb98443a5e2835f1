/*
 * Wraps a shared bitmap LruCache and decodes picture files at reduced size. The cache is null
 * until set from outside, and reads and writes then quietly do nothing.
 */
package com.quatetix.api.lib.io;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

/**
 * The shared memory cache of images, keyed by file path or package name, and the thumbnail decoder.
 */
public class ImageMaster {
	public static LruCache<String, Bitmap> memoryCache;

	static final int THUMBNAIL_SIZE = 256;

	public static Bitmap getImage(String key) {
		// A null cache or a null key counts as a miss.
		return memoryCache == null || key == null ? null : memoryCache.get(key);
	}

	static void putImage(String key, Bitmap bitmap) {
		// Null bitmaps are never stored, so a failed load is tried again next time.
		if (memoryCache != null && key != null && bitmap != null) {
			memoryCache.put(key, bitmap);
		}
	}

	/**
	 * Decodes the picture file scaled down to thumbnail size; null when it is no picture.
	 */
	public static Bitmap loadBitmap(String file) {
		return loadBitmap(file, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
	}

	/**
	 * Decodes the picture file halved until it fits the width and height; null when it is no picture.
	 */
	public static Bitmap loadBitmap(String file, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This pass reads only the size; no pixels are allocated.
		BitmapFactory.decodeFile(file, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// Doubles the sample while halving once more still leaves either side at or above the
		// target. For a 1000x800 file and 256x256, sample 2 gives 500x400. Sample 4 would give
		// 250x200, below the target on both sides, so 2 is kept.
		while (options.outWidth / (sample * 2) >= width || options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		// Fresh options, so inJustDecodeBounds is off for the real decode.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(file, options);
	}
}
