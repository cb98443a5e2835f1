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

    public static void putData(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }
}
