/*
 * Holds the storage root and bridges to the native library "core". setup records the root, calls
 * native init and creates each directory that getPath() returns. The checked and get* wrappers
 * return false or null for a null argument instead of calling native code.
 */
package com.quatetix.api;

import android.content.Context;
import android.os.Environment;

import com.quatetix.api.lib.BaseApp;
import com.quatetix.api.lib.Utils;

import java.io.File;

public class MediaCore {

	public static String rootPath;

	static {
		// Runs on first use of the class, so even reading rootPath loads the library.
		System.loadLibrary("core");
	}

	public static boolean setup(Context context, String root) {
		rootPath = root;
		// Without mounted external storage setup returns false before init, leaving only rootPath
		// set.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			BaseApp.postToMainThread(new Runnable() {
				public void run() {
				}
			});
			return false;
		}
		init(root);
		// create directories
		String[] path = MediaCore.getPath();
		for (int i = 0; i < path.length; i++) {
			File f = new File(path[i]);
			// mkdirs also returns false for an existing directory, so this log alone does not mean
			// a failure.
			if (!f.mkdirs()) {
				Utils.logInfo("create dir fails " + f);
			}
		}
		return true;
	}

	public static native void init(String root);

	public static native String[] getPath();

	public static native String getPath(int folderIndex);

	public static native boolean encrypt(String s, byte index);

	public static native boolean decrypt(String s);

	public static native String previewFile(String s);

	public static native String sha(String s);

	public static native String sha(String s, boolean b);

	public static native String preview(String s, boolean b);

	public static native boolean decryptLost(String s1, String s2);

	public static native int lastError();

	public static boolean encryptChecked(String s, int folder) {
		if (s == null) {
			return false;
		}
		// The int is narrowed to a byte: 200 becomes -56.
		return encrypt(s, (byte) folder);
	}

	public static boolean decryptChecked(String s) {
		if (s == null) {
			return false;
		}
		return decrypt(s);
	}


	public static String getPreviewFile(String s) {
		if (s == null) {
			return null;
		}
		return previewFile(s);
	}

	public static String getSha(String s, boolean b) {
		if (s == null) {
			return null;
		}
		return sha(s, b);
	}

	public static String getPreview(String s, boolean b) {
		if (s == null) {
			return null;
		}
		return preview(s, b);
	}

}
