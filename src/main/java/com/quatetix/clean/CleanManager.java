/*
 * Runs each cleaner scan on a new background thread and passes it a callback that reposts every
 * found item to the main thread. start then posts onCleanItemDone to the main thread once, even
 * when the scan throws. There are three scans: folders of uninstalled apps, APK files down to a
 * fixed depth, and the installed apps' cache folders. Item sizes come from a recursive walk, so a
 * large folder is fully summed before it is reported.
 */
package com.quatetix.clean;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * The cleaner's scans. Each runs off the main thread and reports, on the main thread, every item it finds,
 * then onCleanItemDone once.
 */
public class CleanManager {
    /**
     * How many folder levels below the storage root findApks still lists. With 6, the root and the
     * folders six levels down are read, and their subfolders are not.
     */
    static final int APK_SCAN_DEPTH = 6;

    public interface ICleanCallback {
        void onItemFound(CleanItem item);

        void onCleanItemDone();
    }

    private interface Scan {
        void run(Context context, ICleanCallback callback);
    }

    /**
     * The scan gets the application context, so the thread does not hold the caller's Activity.
     */
    private static void start(final Context context, final ICleanCallback callback, final Scan scan) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // This wrapper's onCleanItemDone does nothing, so a scan that calls it cannot
                    // end the run early; only the finally below reports completion.
                    scan.run(context.getApplicationContext(), new ICleanCallback() {
                        @Override
                        public void onItemFound(final CleanItem item) {
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onItemFound(item);
                                }
                            });
                        }

                        @Override
                        public void onCleanItemDone() {
                        }
                    });
                } finally {
                    // In finally so the caller hears of completion even when the scan throws.
                    // Items posted earlier reach the main thread before it, since one Handler runs
                    // its posts in order.
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCleanItemDone();
                        }
                    });
                }
            }
        }).start();
    }

    /** Folders under Android/data and Android/obb left by apps that are no longer installed. */
    public static void scanUninstalled(Context context, ICleanCallback callback) {
        start(context, callback, new Scan() {
            @Override
            public void run(Context context, ICleanCallback callback) {
                // Read once per scan, before any folder is listed.
                Set<String> installed = installedPackages(context);
                File android = new File(Environment.getExternalStorageDirectory(), "Android");
                for (String area : new String[]{"data", "obb"}) {
                    File[] folders = new File(android, area).listFiles();
                    // listFiles gives null when the folder is missing or unreadable; that area is
                    // skipped.
                    if (folders == null) {
                        continue;
                    }
                    for (File folder : folders) {
                        // A folder whose name matches no installed package counts as left over;
                        // plain files are ignored.
                        if (folder.isDirectory() && !installed.contains(folder.getName())) {
                            callback.onItemFound(item(folder.getName(), folder));
                        }
                    }
                }
            }
        });
    }

    /** APK files on the storage. */
    public static void scanApks(Context context, ICleanCallback callback) {
        start(context, callback, new Scan() {
            @Override
            public void run(Context context, ICleanCallback callback) {
                findApks(Environment.getExternalStorageDirectory(), APK_SCAN_DEPTH, callback);
            }
        });
    }

    /** The installed apps' cache folders on the storage that the app can reach. */
    public static void scanSystemCache(Context context, ICleanCallback callback) {
        start(context, callback, new Scan() {
            @Override
            public void run(Context context, ICleanCallback callback) {
                PackageManager pm = context.getPackageManager();
                File data = new File(Environment.getExternalStorageDirectory(), "Android/data");
                // Flags 0 asks for the installed apps without extra data.
                for (ApplicationInfo app : pm.getInstalledApplications(0)) {
                    File cache = new File(new File(data, app.packageName), "cache");
                    long size = sizeOf(cache);
                    // Empty or missing cache folders report no item, since sizeOf gives 0 for
                    // both.
                    if (size > 0) {
                        // Named by the app's label rather than its package name.
                        CleanItem item = item(String.valueOf(app.loadLabel(pm)), cache);
                        callback.onItemFound(item);
                    }
                }
            }
        });
    }

    private static Set<String> installedPackages(Context context) {
        Set<String> installed = new HashSet<>();
        for (ApplicationInfo app : context.getPackageManager().getInstalledApplications(0)) {
            installed.add(app.packageName);
        }
        return installed;
    }

    private static void findApks(File dir, int depth, ICleanCallback callback) {
        File[] files = dir.listFiles();
        // Stops at unreadable folders and once depth drops below 0.
        if (files == null || depth < 0) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                // Hidden folders and Android/data are not descended into.
                if (!f.getName().startsWith(".") && !f.getPath().endsWith("/Android/data")) {
                    findApks(f, depth - 1, callback);
                }
            } else if (f.getName().toLowerCase().endsWith(".apk")) {
                callback.onItemFound(item(f.getName(), f));
            }
        }
    }

    private static CleanItem item(String name, File file) {
        CleanItem item = new CleanItem();
        item.name = name;
        item.path = file.getAbsolutePath();
        // Sized at creation, so the scan thread pays for the walk.
        item.size = sizeOf(file);
        return item;
    }

    static long sizeOf(File file) {
        // A file gives its own length; anything else is summed over its children.
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        // An unreadable folder or a missing path adds 0.
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }
}
