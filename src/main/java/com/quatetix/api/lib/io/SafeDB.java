/*
 * A singleton around the private preferences file "safedb", read and written through typed getters
 * and setters that look up the file on every call.
 */
package com.quatetix.api.lib.io;

import android.content.Context;
import android.content.SharedPreferences;

import com.quatetix.api.lib.BaseApp;

/**
 * The app's own key-value store (the active profile and the like), kept in its private preferences file.
 */
public class SafeDB {
	private static SafeDB defaultDB;

	private SharedPreferences prefs() {
		return BaseApp.getAppContext().getSharedPreferences("safedb", Context.MODE_PRIVATE);
	}

	public static void init() {
		// Only creates the singleton; the preferences file is opened on first use.
		defaultDB();
	}

	public static synchronized SafeDB defaultDB() {
		if (defaultDB == null) {
			defaultDB = new SafeDB();
		}
		return defaultDB;
	}

	public String getString(String key, String def) {
		return prefs().getString(key, def);
	}

	public long getLong(String key, long def) {
		return prefs().getLong(key, def);
	}

	public void putString(String key, String value) {
		// apply writes to disk in the background; reads in this process see the new value at once.
		prefs().edit().putString(key, value).apply();
	}

	public void putLong(String key, long value) {
		prefs().edit().putLong(key, value).apply();
	}
}
