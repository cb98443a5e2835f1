/*
 * Keeps a sorted, process-wide cache of launchable apps other than this one. init builds it from
 * the launcher query, and addApp and removeApp patch it as packages come and go. Every method that
 * touches the list is synchronized on the class. getApps hands out a copy, so callers can iterate
 * it while the cache changes.
 */
package com.quatetix.lock.utiles;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.quatetix.api.lib.BaseApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The installed apps that have a launcher entry, by name, this app left out.
 */
public class MApps {
    public static class AppEntry {
        public String pkg;
        public String name;
    }

    /**
     * Kept sorted by name, ignoring case, after every init and addApp; removeApp needs no re-sort
     * because removing an entry keeps the order.
     */
    private static final List<AppEntry> apps = new ArrayList<>();

    public static synchronized void init() {
        Context context = BaseApp.getAppContext();
        PackageManager pm = context.getPackageManager();
        // Cleared first, so a repeated init rebuilds the list instead of appending to it.
        apps.clear();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            String pkg = info.activityInfo.packageName;
            // An app with several launcher activities is listed once, because find skips later
            // matches on the same package.
            if (!pkg.equals(context.getPackageName()) && find(pkg) == null) {
                AppEntry app = new AppEntry();
                app.pkg = pkg;
                app.name = String.valueOf(info.loadLabel(pm));
                apps.add(app);
            }
        }
        sort();
    }

    /**
     * Called only from synchronized methods, which is why it takes no lock of its own.
     */
    private static AppEntry find(String pkg) {
        for (AppEntry app : apps) {
            if (app.pkg.equals(pkg)) {
                return app;
            }
        }
        return null;
    }

    private static void sort() {
        Collections.sort(apps, new Comparator<AppEntry>() {
            @Override
            public int compare(AppEntry a, AppEntry b) {
                // Example: "apple" sorts before "Banana" because case is ignored.
                return a.name.compareToIgnoreCase(b.name);
            }
        });
    }

    public static synchronized List<AppEntry> getApps() {
        return new ArrayList<>(apps);
    }

    public static synchronized void addApp(Context context, String pkg) {
        PackageManager pm = context.getPackageManager();
        // An app already listed, or one with no launch intent, is skipped; this keeps init's rule
        // of launcher apps only.
        if (find(pkg) != null || pm.getLaunchIntentForPackage(pkg) == null) {
            return;
        }
        try {
            AppEntry app = new AppEntry();
            app.pkg = pkg;
            app.name = String.valueOf(pm.getApplicationInfo(pkg, 0).loadLabel(pm));
            apps.add(app);
            sort();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static synchronized void removeApp(String pkg) {
        AppEntry app = find(pkg);
        if (app != null) {
            apps.remove(app);
        }
    }
}
