/*
 * Keeps one static application context for the data layer; init must run before anything reads
 * context, which is null until then.
 */
package com.quatetix.api.lib.datatype;

import android.content.Context;

/**
 * Holds the application context for the data layer; set first thing when the app starts.
 */
public class SDataType {
	public static Context context;

	public static void init(Context c) {
		// The application context is kept rather than the caller's, so an Activity passed in is
		// not held.
		context = c.getApplicationContext();
	}
}
