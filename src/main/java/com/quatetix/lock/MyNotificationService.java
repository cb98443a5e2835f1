/*
 * Runs a service that, when the notification preference is on, goes foreground with the protection
 * notification as it is created and removes it on destroy. Any exception or error while building
 * or posting is printed, and the service keeps running without foreground status.
 */
package com.quatetix.lock;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.quatetix.lock.utiles.Pref;

public class MyNotificationService extends Service {
    final static int GRAY_SERVICE_ID = 101;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.e("chfq", "==Pref.getNotification()==" + Pref.getNotification());
        if (Pref.getNotification() == true) {
            try {
                MyNotification notify = new MyNotification(this);
                NotificationManager mgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // startForeground and notify share one id, so notify reposts the same entry rather
                // than adding another.
                startForeground(GRAY_SERVICE_ID, notify.getNotification());
                notify.showNotification(GRAY_SERVICE_ID, mgr);
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // 关闭前台模式
        // 方法参数意义是：是否移除Notification
        stopForeground(true);
        super.onDestroy();
    }
}
