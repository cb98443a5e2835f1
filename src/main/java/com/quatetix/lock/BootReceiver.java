/*
 * Turns system broadcasts into work for the Workers service. Boot, media mount and screen unlock
 * each start the service, and the unlock start adds an "on" extra. Package installs and removals
 * update the tracked app list, and an install may also ask the service to lock the new package.
 * The first switch maps each action string to a small code and the second acts on that code; any
 * other action maps to -1 and does nothing. Every start uses startForegroundService on Android 8.0
 * and later and startService before that.
 */
package com.quatetix.lock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.quatetix.api.lib.Utils;
import com.quatetix.lock.utiles.MApps;

public class BootReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        Intent lockIntent;
        String action = intent.getAction();
        Utils.logError("on receive " + intent.toString());
        int c;
        switch (action) {
            case "android.intent.action.MEDIA_MOUNTED":
                c = 4;
                break;
            case "android.intent.action.PACKAGE_REMOVED":
                c = 1;
                break;
            case "android.intent.action.BOOT_COMPLETED":
                c = 0;
                break;
            case "android.intent.action.USER_PRESENT":
                c = 3;
                break;
            case "android.intent.action.PACKAGE_ADDED":
                c = 2;
                break;
            default:
                c = -1;
                break;
        }
        // Codes: 0 boot, 1 removal, 2 install, 3 unlock, 4 media mount.
        switch (c) {
            case 0:
                Intent bootIntent = new Intent(context, Workers.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(bootIntent);
                    return;
                } else {
                    context.startService(bootIntent);
                    return;
                }
            case 1:

                // Skips a missing data URI and removals that are part of an update
                // (EXTRA_REPLACING true), so an upgraded app stays in the list.
                if (intent.getDataString() == null || intent.getBooleanExtra("android.intent.extra.REPLACING", false)) {
                    return;
                }
                // The data string has the form "package:com.example.app"; cutting the 8-character
                // prefix leaves "com.example.app".
                String pkgRemoved = intent.getDataString().substring("package:".length());
                // Uses startsWith, so this app and any package whose name begins with this app's
                // package name are never removed from the list.
                if (pkgRemoved.startsWith(context.getPackageName())) {
                    return;
                } else {
                    MApps.removeApp(pkgRemoved);  //删除包名
                    return;
                }
            case 2:  //安装新应用

                // An update of an installed app arrives with REPLACING true and is not added
                // again.
                if (intent.getDataString() == null || intent.getBooleanExtra("android.intent.extra.REPLACING", false)) {
                    return;
                }

                String pkg = intent.getDataString().substring("package:".length());
                // Packages whose names begin with this app's own package name are left out of the
                // list, as for removals.
                if (pkg.startsWith(context.getPackageName())) {
                    return;
                } else {
                    Log.e("lock new app","1 pkg-->"+pkg);
                    MApps.addApp(context, pkg);
                    // "lock_new" defaults to true, so new apps are sent for locking unless the
                    // preference has been stored as false.
                    if (Application.getPrefs().getBoolean("lock_new", true)) {
                        lockIntent = new Intent(context, Workers.class);
                        // The service receives job code 1 and the new package name as extras.
                        lockIntent.putExtra("works", 1);
                        lockIntent.putExtra("pkg", pkg);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            context.startForegroundService(lockIntent);
                            return;
                        } else {
                            context.startService(lockIntent);
                            return;
                        }
                    }
                    return;
                }
            case 3:
                Intent unlockIntent = new Intent(context, Workers.class);
                // This start differs from the boot and mount starts only by the "on" extra.
                unlockIntent.putExtra("on", true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(unlockIntent);
                    return;
                } else {
                    context.startService(unlockIntent);
                    return;
                }
            case 4:
                Intent mountIntent = new Intent(context, Workers.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(mountIntent);
                    return;
                } else {
                    context.startService(mountIntent);
                    return;
                }
        }
    }
}
