/*
 * Saves intruder photos as JPEG files named intruder_<reason>_<millis> in the ic/ folder under
 * MediaCore.rootPath, which getIntruderDir creates on demand. list parses each name back into a
 * dated entry and prunes old files.
 */
package com.quatetix.api;

import android.graphics.Bitmap;

import com.aurorasm.model.IntruderEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class IntruderApi {

	public static boolean saveIntruderPhoto(Bitmap bitmap, String reason) {
		try {
			getIntruderDir();
			try (FileOutputStream fio = new FileOutputStream(new File(MediaCore.rootPath + "ic/intruder_" + reason + "_" + System.currentTimeMillis()))) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fio);
			}
			// Recycled only after the stream closes; after a true result the caller must not use
			// the bitmap.
			bitmap.recycle();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean deleteEntry(IntruderEntry entry) {
		return new File(entry.path).delete();
	}

	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}

	public static ArrayList<IntruderEntry> list() {
		File dir = getIntruderDir();
		ArrayList<IntruderEntry> entries = new ArrayList<IntruderEntry>();
		String[] children = dir.list();
		if (children != null) {
			DateFormat format = DateFormat.getDateTimeInstance();
			long now = System.currentTimeMillis();
			int length = children.length;
			for (String name : children) {
				IntruderEntry entry = new IntruderEntry();
				String path;
				// Every name must end in '_' plus decimal milliseconds, or parseLong throws out of
				// list.
				String time = name.substring(name.lastIndexOf('_') + 1);
				String reason = name.substring(name.indexOf('_') + 1, name.lastIndexOf('_'));
				path = dir.getAbsolutePath() + "/" + name;
				long timestamp = Long.parseLong(time);
				// Files older than ten days (864,000,000 ms) are deleted only while more than 12
				// remain: with 15 old files the first three listed go (15→14→13→12) and the rest
				// are kept.
				if (length > 12 && now - timestamp > 1000L * 3600 * 24 * 10) {
					deleteFile(path);
					length--;
					continue;
				}
				entry.date = format.format(new Date(timestamp));
				entry.path = path;
				entries.add(entry);
			}
			Collections.reverse(entries);
		}
		return entries;
	}

	private static File getIntruderDir() {
		File dir = new File(MediaCore.rootPath+"ic/");
		// A plain file in the folder's place is deleted so mkdirs can create the directory.
		if (!dir.exists() || !dir.isDirectory()) {
			dir.delete();
			dir.mkdirs();
		}
		return dir;
	}
}
