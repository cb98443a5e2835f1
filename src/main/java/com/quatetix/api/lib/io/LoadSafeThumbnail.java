/*
 * Loads a hidden file's thumbnail through the shared queue by decoding the stored file that
 * MediaCore.getSha names for its url.
 */
package com.quatetix.api.lib.io;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quatetix.api.MediaCore;

/**
 * Loads a hidden file's thumbnail, saved in the vault when the file was hidden.
 */
public class LoadSafeThumbnail extends LoadIconFromApp {
	private static LoadSafeThumbnail instance;

	public static synchronized LoadSafeThumbnail getInstance() {
		if (instance == null) {
			instance = new LoadSafeThumbnail();
		}
		return instance;
	}

	@Override
	protected Bitmap load(LoadingNotifiable target) {
		// A missing or unreadable file decodes to null, so nothing is cached or shown.
		return BitmapFactory.decodeFile(MediaCore.getSha(target.getUrl(), true));
	}
}
