/*
 * Builds the ongoing notification shown while protection runs, and posts it on request. On Android
 * O and later it first registers a default-importance channel titled from a string resource. It
 * then fills a custom RemoteViews layout whose tap relaunches the app's own launch activity with
 * an extra set. The constructor builds and caches the notification; showNotification rebuilds it
 * only when the cache is null.
 */
package com.quatetix.lock;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

public class MyNotification {
    Notification notification;
    Context context;
    NotificationCompat.Builder builder;

    public MyNotification(Context context) {
        this.context = context;
        notification = buildNotification(context);
    }

    private Notification buildNotification(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ONE_ID = "my_channel_02";
            String CHANNEL_ONE_NAME = context.getString(R.string.protecting);
            // Registering the same channel id again does not add a second channel, so rebuilding
            // is harmless.
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
                    CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            ((NotificationManager) context.getSystemService(
                    Context.NOTIFICATION_SERVICE)).createNotificationChannel(notificationChannel);
            builder = new NotificationCompat.Builder(context, CHANNEL_ONE_ID);
        } else {
            builder = new NotificationCompat.Builder(context);
        }
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notifaction_view);
        Intent intent = null;
        // If the package has no launch intent, putExtra throws; the trace is printed and intent
        // stays null for the pending intent below.
        try {
            intent = context.getPackageManager()
                    .getLaunchIntentForPackage("" + context.getPackageName());
            intent.putExtra("notifiactions", true);
            // NEW_TASK with CLEAR_TASK starts the app in a fresh task, discarding activities
            // already in it.
            intent
                    .setFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } catch (Exception e) {
            e.printStackTrace();
        }
        builder.setSmallIcon(R.drawable.security_notification_lock1);
        // The current millis, truncated to int, is the request code, so it varies between builds;
        // FLAG_UPDATE_CURRENT refreshes the extras of a matching pending intent.
        contentView.setOnClickPendingIntent(R.id.notification, PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT));
        builder.setContent(contentView);
        builder.setAutoCancel(false);
        builder.setOngoing(true);
        builder.setWhen(System.currentTimeMillis());
        Notification notification = builder.build();
        // FLAG_NO_CLEAR keeps the notification in place when the user clears all notifications.
        notification.flags = Notification.FLAG_NO_CLEAR;
        return notification;
    }

    public Notification getNotification() {
        return notification;
    }

    public void showNotification(int index, NotificationManager notificationManager) {
        if (notification == null) {
            notification = buildNotification(context);
        }
        // index is the notification id; posting again with the same id updates that entry instead
        // of adding one.
        notificationManager.notify(index, notification);
    }
}
