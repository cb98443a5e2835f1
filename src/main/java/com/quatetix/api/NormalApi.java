/*
 * Groups device media from the MediaStore into per-directory FolderEntry objects for one media
 * type at a time, as a singleton. load or loadWithUri records the type and an optional URI, then
 * hands the callback to the LoadingTask. Its loadInBackground clears folders, queries the resolver
 * and fills folders again. getFolders hands out that same list.
 */
package com.quatetix.api;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.quatetix.api.lib.async.LoadingTask;
import com.aurorasm.model.FolderEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NormalApi {

	static NormalApi instance;

	Context context;

	ArrayList<FolderEntry> folders = new ArrayList<FolderEntry>();

	final LoadingTask loader = new LoadingTask() {
		@Override
		protected void loadInBackground() {
			// Read by index: 0 is the row id, 1 the bucket name, 2 the file path.
			String columnsVideo[] = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_MODIFIED};

			String fileData;
			folders.clear();
			Cursor cursor;
			Log.e("chfq","===cursor=="+contentUri);
			// A URI from loadWithUri takes precedence; load nulls it so the type's own URI is
			// used.
			if(contentUri != null){
				cursor = context.getContentResolver().query(contentUri, columnsVideo, null, null, null);
			}else {
				cursor = context.getContentResolver().query(NormalApi.getContentUri(mediaType),columnsVideo, null, null, null);
			}
			Log.e("chfq","===cursor=="+contentUri);
			try {
				if (!cursor.moveToFirst()) {
					return;
				}
				Map<String, FolderEntry> temp = new HashMap<String, FolderEntry>();
				// When hasPendingRun is true the task returns before addAll, so folders stays
				// empty after the clear above.
				if (hasPendingRun()) {
					return;
				}
				while (true) {
					fileData = cursor.getString(2);
					// Buckets by everything before the last '/' (char 47): /sdcard/DCIM/a.jpg goes
					// to /sdcard/DCIM.
					String bucketId = fileData.substring(0, fileData.lastIndexOf(47));
					Log.e("chfq","===file=="+fileData);
					Log.e("chfq","===bucketId=="+bucketId);
					FolderEntry fEntry = temp.get(bucketId);
					if (fEntry == null) {
						fEntry = new FolderEntry();
						fEntry.path = bucketId;
						fEntry.name = cursor.getString(1);
						Log.e("chfq","===bucketId=1="+fEntry.path);
						Log.e("chfq","===bucketName=="+fEntry.name);
						fEntry.type = mediaType;
						temp.put(bucketId, fEntry);
					}
					fEntry.addFile(fileData);
					fEntry.addId(cursor.getLong(0));
					if (hasPendingRun()) {
						return;
					}
					if (!cursor.moveToNext()) {
						break;
					}
				}
				folders.addAll(temp.values());
			} finally {
				cursor.close();
			}
		}
	};

	public static synchronized NormalApi getInstance(Context context) {
		if (instance == null) {
			instance = new NormalApi(context.getApplicationContext());
		}
		return instance;
	}

	public FolderEntry getFolder(int i) {
		return folders.get(i);
	}

	public ArrayList<FolderEntry> getFolders() {
		return folders;
	}

	int mediaType;
	
	
	public static Uri contentUri;
	public void resetMediaType(){
		// 9 is none of 0, 1 or 3, so the next load of those types stores its type and takes the
		// attachCallback branch.
		mediaType = 9;
	}
	
	public void loadWithUri(int mediaTypeP,Uri u,Runnable r) {
		contentUri = u;
		if (mediaType == mediaTypeP) {
			loader.attachOrRun(r);
		} else {
			mediaType = mediaTypeP;
			loader.attachCallback(r);
		}
	}
	
	public void load(int mediaType, Runnable r) {
		contentUri = null;
		// Same type goes to attachOrRun; a new type is stored first so loadInBackground queries
		// it, then attachCallback is used.
		if (this.mediaType == mediaType) {
			loader.attachOrRun(r);
		} else {
			this.mediaType = mediaType;
			loader.attachCallback(r);
		}
	}

	public NormalApi(Context c) {
		context = c;
	}
	
	
	public static Uri getContentUri(int mediaType) {
		Uri uri = null;
		// Types 0, 1 and 3 map to images, video and audio; any other value returns null.
		switch (mediaType) {
		case 1:
			uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			break;
		case 3:
			uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			break;
		case 0:
			uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			break;
		}
		return uri;
	}

}
