/*
 * Keeps boolean flags in their own private "pre_data" preferences file, separate from
 * Application.getPrefs() and reached through whatever Context the caller passes.
 */
package com.quatetix.lock.utiles;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept before any other setting, such as the privacy consent.
 */
public class PreData {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("pre_data", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    public static void putData(Context context, String key, boolean value) {
        // apply writes to disk asynchronously, but a read right after it already sees the new
        // value in memory.
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
