/*
 * Static helpers for the screens: a root check that probes fixed su locations, a one-line error
 * summary, and labelling of empty digit buttons in a lock layout.
 */
package com.quatetix.lock;

import android.view.View;
import android.widget.TextView;

import com.quatetix.lock.intf.IThemeBridge;
import com.quatetix.lock.myview.MyFrameLayout;

import java.io.File;

/**
 * Small helpers shared by the screens.
 */
public class Tools {
    /**
     * Checked in order, and the first file that exists ends the search; a device with su somewhere
     * else reports not rooted.
     */
    static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su",
            "/vendor/bin/su", "/su/bin/su"};

    /** Whether the phone has a su binary, which hiding apps needs. */
    public static boolean isRooted() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /** The error's class and message, with the place it was thrown, for the tracker. */
    public static String describeError(Throwable e) {
        StackTraceElement[] trace = e.getStackTrace();
        // Only the top stack frame is appended, and an empty trace ends the text after the
        // message; a null message shows as "null", for example "IOException: null".
        return e.getClass().getSimpleName() + ": " + e.getMessage() + (trace.length > 0 ? " at " + trace[0] : "");
    }

    /** Labels each number button of the lock layout that has no text with its digit, the last char of its tag. */
    public static void setupButtons(IThemeBridge bridge, MyFrameLayout layout, String[] tags) {
        for (String tag : tags) {
            // A tag such as "btn7" gives the label "7"; a missing tag or a view that is not a
            // TextView is skipped, and a button that already has text keeps it.
            View button = layout.findViewWithTag(tag);
            if (button instanceof TextView && ((TextView) button).getText().length() == 0) {
                ((TextView) button).setText(tag.substring(tag.length() - 1));
            }
        }
    }
}
