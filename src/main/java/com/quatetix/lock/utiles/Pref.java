/*
 * Wraps named keys in the app's shared preferences with typed getters and setters, each answering
 * a default when a key was never written. The rating keys work together: increaseRateCount counts
 * the opens, and shouldShowRate compares that count with RATE_AFTER until setRated turns the
 * prompt off.
 */
package com.quatetix.lock.utiles;

import android.content.SharedPreferences;

import com.quatetix.lock.Application;

/**
 * The app's settings, kept in Application.getPrefs().
 */
public class Pref {
    /** The rating prompt shows once the app has been opened this many times without a rating. */
    static final int RATE_AFTER = 3;

    private static SharedPreferences prefs() {
        return Application.getPrefs();
    }

    public static void setRated() {
        prefs().edit().putBoolean("rated", true).apply();
    }

    public static boolean shouldShowRate() {
        // Example: after three increaseRateCount calls the count is 3 and the prompt shows; once
        // setRated has run, it never shows again, whatever the count.
        return !prefs().getBoolean("rated", false) && prefs().getInt("rate_count", 0) >= RATE_AFTER;
    }

    public static void increaseRateCount() {
        // An absent key counts as 0, so the first call stores 1.
        prefs().edit().putInt("rate_count", prefs().getInt("rate_count", 0) + 1).apply();
    }

    public static boolean hasUpdate() {
        return prefs().getBoolean("has_update", false);
    }

    public static String getUpdateMessage() {
        return prefs().getString("update_message", "");
    }

    public static boolean isForceEnglish() {
        return prefs().getBoolean("force_english", false);
    }

    public static void setStartupFlag(boolean flag) {
        prefs().edit().putBoolean("startup", flag).apply();
    }

    public static boolean getNotification() {
        // Notifications default to on when never set, while the other flags here default to off.
        return prefs().getBoolean("notification", true);
    }

    /** 0 off, 1 the fake close dialog, 2 the fake fingerprint screen, others FakePresenter's screens. */
    public static int getFakeMode(int def) {
        // The caller supplies the default, so callers may treat an unset mode differently.
        return prefs().getInt("fake_mode", def);
    }

    public static boolean isProtectPaused() {
        return prefs().getBoolean("protect_paused", false);
    }

    public static void setProtectPaused(boolean paused) {
        prefs().edit().putBoolean("protect_paused", paused).apply();
    }

    /** Whether a wrong try takes an intruder photo. */
    public static boolean isPhotoCaptureEnabled() {
        // The key is "intruder", not a name that matches the method.
        return prefs().getBoolean("intruder", false);
    }

    public static void setHasNewIntruder(boolean hasNew) {
        prefs().edit().putBoolean("new_intruder", hasNew).apply();
    }
}
