package com.android.client;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * Stand-in for the ad and analytics SDK, which is not served here. It shows no ad, pays nothing and
 * calls out nowhere; events are only logged. The remote configuration is "{}" unless the system
 * property "androidsdk.extra" gives another JSON text.
 */
public class AndroidSdk {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /** Shows no interstitial: no ad is ever loaded, so the listener hears nothing. */
    public static void showAd(String placement, AdListener listener) {
    }

    /** The one-argument form of showAd. */
    public static void w(String placement) {
        showAd(placement, null);
    }

    public static void trackEvent(String event) {
        android.util.Log.i("AndroidSdk", "event " + event);
    }

    public static void trackEvent(String category, String action, String label, int value) {
        android.util.Log.i("AndroidSdk", "event " + category + "/" + action + "/" + label + "/" + value);
    }

    /** The remote-config JSON object, never null. */
    public static String f() {
        return System.getProperty("androidsdk.extra", "{}");
    }

    /** A device value by key: 4 the screen width, 5 the screen height, 6 the language. */
    public static String e(int key) {
        switch (key) {
            case 4:
            case 5:
                if (context == null) {
                    return "";
                }
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                return String.valueOf(key == 4 ? metrics.widthPixels : metrics.heightPixels);
            case 6:
                return Locale.getDefault().getLanguage();
            default:
                return "";
        }
    }

    public static class Builder {
    }
}
