/*
 * Starts MyNotificationService through an explicit intent from whatever context the caller passes
 * in.
 */
package com.quatetix.lock;

import android.content.Context;
import android.content.Intent;

/**
 * Starts the app's other services at launch: the protection notification.
 */
public class StartService {
    public static void start(Context context) {
        context.startService(new Intent(context, MyNotificationService.class));
    }
}
