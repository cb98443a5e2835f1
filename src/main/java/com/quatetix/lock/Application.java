/*
 * Sets up process-wide state when the app process starts. onCreate stores the application object
 * in two static fields in every process; in the main process only, it also initialises the data
 * layer, forces English if that option is on, and starts the SDK. It then gives one image memory
 * cache to two holders, starts the background worker service and loads the app and profile lists.
 * A static list of open activities lets screens register and unregister themselves, so that one
 * screen can close all the others.
 */
package com.quatetix.lock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;

import com.android.client.AndroidSdk;
import com.quatetix.api.MediaCore;
import com.quatetix.api.lib.BaseApp;
import com.quatetix.api.lib.datatype.SDataType;
import com.quatetix.api.lib.io.ImageMaster;
import com.quatetix.lock.async.ImageManager;
import com.quatetix.lock.utiles.MApps;
import com.quatetix.lock.utiles.MProfiles;
import com.quatetix.lock.utiles.Pref;
import com.diegocarloslima.byakugallery.lib.TileBitmapDrawable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class Application extends BaseApp {

    /**
     * Holds each activity at most once, since addActivity checks the list before adding.
     */
    public static ArrayList<Activity> activities = new ArrayList<>();
    private static Context appContext2;
    public static Application instance;

    public static Context getAppContext2() {

        return appContext2;
    }

    /**
     * Normally returns the object that onCreate stored; the lazy branch runs only when this is
     * called before onCreate.
     */
    public static Application getInstance() {
        if (instance == null) {
            synchronized (Application.class) {
                if (instance == null) {
                    instance = new Application();
                }
            }
        }
        return instance;
    }

    /**
     * MODE_MULTI_PROCESS is added so that other processes of the app, such as the remote one that
     * onCreate stops early for, open the same "cf" file.
     */
    public static SharedPreferences getPrefs() {
        return BaseApp.getAppContext().getSharedPreferences("cf", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    }

    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    public void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /**
     * The caller is removed first so it is not finished itself; every other tracked activity is
     * then finished but stays in the list.
     */
    public void finishAllActivities(Activity activity) {
        if (activities.contains(activity)) {
            activities.remove(activity);
        }
        Iterator<Activity> iterator = activities.iterator();
        while (iterator.hasNext()) {
            iterator.next().finish();
        }
    }

    public void removeActivity(Activity activity) {
        if (activities.contains(activity)) {
            activities.remove(activity);
        }
    }

    public void onCreate() {
        super.onCreate();

        // Set before the remote check, so both fields are available in every process.
        appContext2 = this;
        instance = this;
        // Remote processes stop here and skip SDK, image cache and service startup; only
        // appContext2 and instance are set for them.
        if (isRemoteProcess()) {
            return;
        }

        SDataType.init(this);
        // Rewrites the configuration only when the forced-English flag is set and the current
        // locale differs.
        if (Pref.isForceEnglish() && getResources().getConfiguration().locale != Locale.ENGLISH) {
            Configuration config = getResources().getConfiguration();
            config.locale = Locale.ENGLISH;
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }

        AndroidSdk.init(this);

        MediaCore.setup(this, ImageManager.cacheRoot);
        ImageMaster.memoryCache = TileBitmapDrawable.e(this);
        // Both holders point at the same cache object, so images cached through one are visible
        // through the other.
        ImageManager.memoryCache = ImageMaster.memoryCache;


        // A failure here is printed and startup goes on to the worker service.
        try {
            StartService.start(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent serviceIntent = new Intent(this, Workers.class);
        // From Android 8.0 (API 26), a background start must use startForegroundService, and the
        // service must then call startForeground soon after.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(serviceIntent);
        } else {
            startService(serviceIntent);
        }
        MApps.init();
        MProfiles.init();
        // Cleared only at the end of main-process startup, after the lists are loaded.
        Pref.setStartupFlag(false);

    }
}
