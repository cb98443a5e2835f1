/*
 * Forwards events to AndroidSdk, casting the long value to int, which wraps out-of-range values.
 */
package com.quatetix.lock;

import com.android.client.AndroidSdk;

public class MyTracker {
    public static void trackEvent(String category, String action, String label, long value) {
        AndroidSdk.trackEvent(category, action, label, (int) value);
    }
}
