/*
 * Loads a gallery thumbnail through the shared queue by decoding the file itself, and falls back
 * to the media store's video thumbnail.
 */
package com.quatetix.api.lib.io;

import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.quatetix.api.lib.BaseApp;

/**
 * Loads the thumbnail of a gallery file: the picture itself scaled down, else the media store's thumbnail of
 * the video (type 1) by its id.
 */
public class LoadNormalThumbnail extends LoadIconFromApp {
	private static LoadNormalThumbnail instance;

	public static synchronized LoadNormalThumbnail getInstance() {
		if (instance == null) {
			instance = new LoadNormalThumbnail();
		}
		return instance;
	}

	@Override
	protected Bitmap load(LoadingNotifiable target) {
		// Decodes the file at the 256-pixel thumbnail size; a video file gives null here.
		Bitmap bitmap = ImageMaster.loadBitmap(target.getUrl());
		if (bitmap == null && target.getFileType() == 1) {
			// Asks the media store for the mini thumbnail of the item whose id the view reports.
			bitmap = MediaStore.Video.Thumbnails.getThumbnail(BaseApp.getAppContext().getContentResolver(),
					target.getIdLong(), MediaStore.Video.Thumbnails.MINI_KIND, null);
		}
		return bitmap;
	}
}
