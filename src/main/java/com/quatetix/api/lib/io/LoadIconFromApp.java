/*
 * Runs image loads one at a time on a single background thread per instance. Each job checks
 * ImageMaster's cache under the view's url, else calls the overridable load, caches the result and
 * hands it to the view. Subclasses change only load; each class keeps its own lazily made
 * singleton and so its own thread.
 */
package com.quatetix.api.lib.io;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.quatetix.api.lib.BaseApp;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A queue that loads images off the main thread, keeps each in ImageMaster's cache under the view's url and
 * hands it to the view. This one loads an installed app's icon; the thumbnail queues extend it.
 */
public class LoadIconFromApp {
	private static LoadIconFromApp instance;

	/**
	 * One thread, so jobs run in the order they were queued.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	public interface LoadingNotifiable {
		void onImageLoaded(Bitmap img);

		int getFileType();

		long getIdLong();

		Point getSize();

		String getUrl();
	}

	public static synchronized LoadIconFromApp getInstance() {
		if (instance == null) {
			instance = new LoadIconFromApp();
		}
		return instance;
	}

	public void enqueue(final LoadingNotifiable target) {
		// The url is taken at queue time, to compare against the view's url once loading ends.
		final String url = target.getUrl();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = ImageMaster.getImage(url);
				if (bitmap == null) {
					try {
						bitmap = load(target);
					} catch (Exception e) {
						// A failed load leaves bitmap null; nothing is cached or delivered.
						e.printStackTrace();
					}
					ImageMaster.putImage(url, bitmap);
				}
				// The view may have been given another url meanwhile.
				if (bitmap != null && url.equals(target.getUrl())) {
					// Called on the worker thread, not the main thread.
					target.onImageLoaded(bitmap);
				}
			}
		});
	}

	protected Bitmap load(LoadingNotifiable target) throws Exception {
		// Here the url is a package name.
		Drawable icon = BaseApp.getAppContext().getPackageManager().getApplicationIcon(target.getUrl());
		if (icon instanceof BitmapDrawable) {
			return ((BitmapDrawable) icon).getBitmap();
		}
		Point size = target.getSize();
		// Icons that are not bitmaps are drawn into a square whose side is size.y.
		Bitmap bitmap = Bitmap.createBitmap(size.y, size.y, Bitmap.Config.ARGB_8888);
		icon.setBounds(0, 0, size.y, size.y);
		icon.draw(new Canvas(bitmap));
		return bitmap;
	}
}
