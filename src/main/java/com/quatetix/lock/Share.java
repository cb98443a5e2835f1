/*
 * Two static helpers: rateApp opens the store page for this app's own package name, and shareText
 * offers plain text with a subject through the system chooser.
 */
package com.quatetix.lock;

import android.content.Context;
import android.content.Intent;

import com.quatetix.api.lib.Utils;

/**
 * Rating the app on the store and sharing a text.
 */
public class Share {
    public static void rateApp(Context context) {
        Utils.openStoreLink(context, context.getPackageName());
    }

    public static void shareText(Context context, String title, String message) {
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, message);
        // The new-task flag lets a context that is not an activity, such as a service or the
        // application, start the chooser; the title doubles as the chooser heading.
        context.startActivity(Intent.createChooser(send, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
