/*
 * Builds a single-choice dialog from R.array.menu_entries with the entry at selected checked;
 * picking another entry starts that entry's screen by class name, with a boolean extra where
 * EXTRAS has one.
 */
package com.quatetix.lock.myview;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.quatetix.lock.R;

/**
 * The side menu behind the title icon: one entry for each of the app's screens, the current one marked by
 * selected (0 the app lock, 6 hiding apps).
 */
public class MyMenu {
    /**
     * Static and shared by every screen; the dialog checks this entry and ignores taps on it.
     */
    public static int selected = 0;

    /** Screen class and its extra for each entry of R.array.menu_entries, in that order. */
    static final String[] SCREENS = {
            "com.quatetix.lock.MyAppLock",
            "com.quatetix.lock.ExploresFolder",
            "com.quatetix.lock.ExploresFolder",
            "com.quatetix.lock.ExploresCommonFolder",
            "com.quatetix.lock.ThemesActivity",
            "com.quatetix.lock.CleanActivity",
            "com.quatetix.lock.MyAppLock",
            "com.quatetix.lock.RAMActivity",
            "com.quatetix.lock.CoolingActivity",
    };
    /**
     * Parallel to SCREENS and the string array, so all three must keep the same length and order;
     * entry 2 opens ExploresFolder with video set true and entry 6 opens MyAppLock with hide set
     * true.
     */
    static final String[] EXTRAS = {null, null, "video", null, null, null, "hide", null, null};

    public static AlertDialog show(final Activity activity) {
        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog)
                .setSingleChoiceItems(R.array.menu_entries, selected, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog closes on every tap, the current entry included.
                        dialog.dismiss();
                        if (which == selected) {
                            return;
                        }
                        // setClassName resolves the screen by name at run time, so a renamed class
                        // fails only when its entry is picked.
                        Intent intent = new Intent().setClassName(activity, SCREENS[which]);
                        if (EXTRAS[which] != null) {
                            intent.putExtra(EXTRAS[which], true);
                        }
                        // The current activity is not finished, so the new screen stacks on top of
                        // it.
                        activity.startActivity(intent);
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }
}
