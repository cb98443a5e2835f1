/*
 * Static helpers shared by the tests. A setUp calls fresh and then mountStorage, so the singletons
 * are rebuilt on a mounted storage. The other methods move Robolectric's main-looper clock in
 * steps (tap, settle, elapse, draw) or run the file service's job on its own thread while feeding
 * it the media-scan callbacks it waits on. Nothing is kept between calls except Robolectric's own
 * shadows and the app's statics.
 */
package com.quatetix.lock;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import com.quatetix.api.MediaCore;
import com.quatetix.api.NormalApi;
import com.quatetix.api.SafeApi;
import com.quatetix.lock.async.ImageManager;
import com.quatetix.lock.myview.LockPatternView;
import com.quatetix.lock.utiles.MProfiles;
import com.quatetix.lock.utiles.ThemeBridge;
import com.quatetix.lock.utilio.ProfileDBHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import butterknife.internal.DebouncingOnClickListener;

/**
 * What the tests share: the app's process-wide singletons dropped, as in a new process (Robolectric keeps
 * classes, so their statics, between tests), the storage mounted with the vault set up on it, and a
 * finger drawing a pattern.
 */
public class TestApp {

    public static void fresh() throws Exception {
        // Nulls the singletons so that the next getInstance builds them anew over the current
        // storage and preferences.
        clear(ProfileDBHelper.class, "instance");
        clear(SafeApi.class, "instance");
        clear(NormalApi.class, "instance");
        // A debounced click re-enables clicks through the main looper, which a test may end before.
        Field clicks = DebouncingOnClickListener.class.getDeclaredField("enabled");
        clicks.setAccessible(true);
        // Turns the debouncer's static flag back on, so a click that a previous test debounced
        // does not swallow this test's first click.
        clicks.set(null, true);
        ThemeBridge.context = null;
        ThemeBridge.bridge = null;
        // MProfiles.init runs after the singletons and ThemeBridge are dropped, so it sees none of
        // the previous test's objects.
        MProfiles.init();
    }

    private static void clear(Class<?> c, String field) throws Exception {
        // Throws NoSuchFieldException if the class has no field of that name.
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Installs an app with a launcher entry under the label. */
    public static void install(String pkg, String label) {
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = pkg;
        // The label is set as nonLocalizedLabel, so the package manager can show it without the
        // app's resources.
        info.nonLocalizedLabel = label;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = pkg;
        packageInfo.applicationInfo = info;
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).installPackage(packageInfo);
        // The launcher activity is named pkg + ".Main", and the MAIN/LAUNCHER filter makes the
        // package show up in launcher queries.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(pm).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(main, filter);
    }

    public static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The storage state is set before MediaCore.setup, so the setup sees mounted storage.
        MediaCore.setup(RuntimeEnvironment.getApplication(), ImageManager.cacheRoot);
    }

    /** Draws the pattern through the cells' centres, each cell row * 3 + column. */
    public static void draw(LockPatternView view, int... cells) {
        // Both coordinates use width / 3, so the view is taken as a square 3 x 3 grid. For
        // example, width 300 and cell 5 give x = (5 % 3 + 0.5) * 100 = 250 and y = (5 / 3 + 0.5) *
        // 100 = 150.
        float cell = view.getWidth() / 3f;
        long t = 0;
        for (int i = 0; i < cells.length; i++) {
            float x = (cells[i] % 3 + 0.5f) * cell;
            float y = (cells[i] / 3 + 0.5f) * cell;
            // The first cell gets ACTION_DOWN and the rest ACTION_MOVE, each event one tick later
            // than the last so the view sees them in order.
            view.dispatchTouchEvent(MotionEvent.obtain(0, t++, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == cells.length - 1) {
                // The gesture ends with ACTION_UP at the last cell. A one-cell pattern is
                // therefore a DOWN followed by an UP.
                view.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        // Runs whatever the view posted to the main looper when the pattern was finished.
        ShadowLooper.idleMainLooper();
    }

    /** Runs the job the screen handed to HandleFilesService, completing the media scans it waits for. */
    public static HandleFilesService runFileJob() throws Exception {
        Intent job = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The screens also bind the service, with a bare intent, to follow the job's progress.
        while (!job.getComponent().getClassName().equals(HandleFilesService.class.getName()) || job.getExtras() == null) {
            job = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        // The service is only created here, and onHandleIntent runs on a thread of its own. It
        // blocks while waiting for media-scan callbacks, which only this thread can deliver.
        final HandleFilesService service = Robolectric.buildIntentService(HandleFilesService.class, job).create().get();
        final Intent intent = job;
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                service.onHandleIntent(intent);
            }
        });
        worker.start();
        List<String> scanned = new ArrayList<>();
        while (worker.isAlive()) {
            // Once the service has set its scanner callback, each path handed to the scanner gets
            // onScanCompleted once. The scanned list stops a path from being reported twice across
            // polls.
            if (service.scannerCallback != null) {
                for (String path : ShadowMediaScannerConnection.getSavedPaths()) {
                    if (!scanned.contains(path)) {
                        scanned.add(path);
                        service.scannerCallback.onScanCompleted(path, null);
                    }
                }
            }
            // Polls every 20 ms until the worker returns from onHandleIntent.
            Thread.sleep(20);
        }
        // Runs what the service posted to the main thread while it worked.
        ShadowLooper.idleMainLooper();
        return service;
    }

    /** Gives the loads on the app's worker threads a second to finish and reach the main looper. */
    public static void settle() throws InterruptedException {
        // Each round sleeps 10 ms of real time so worker threads can progress, then moves the
        // looper clock 10 ms so the posts they made run. 100 rounds give about one second of each.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
    }

    /** Lets the clock run in frame-sized steps, so what frames post runs in its turn too. */
    public static void elapse(long millis) {
        // Steps are 10 ms each, so 1500 gives 150 steps. A value that is not a multiple of 10 is
        // rounded up: 15 runs two steps, 20 ms.
        for (long t = 0; t < millis; t += 10) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
    }

    /** A tap, then the main looper runs, as between two taps of a person (bound buttons take one tap a frame). */
    public static void tap(View view) {
        view.performClick();
        // Running the looper after each click lets the click's follow-up work finish before the
        // next tap.
        ShadowLooper.idleMainLooper();
    }

    public static <T extends View> T byTag(View root, String tag) {
        // Gives null when no view under root has the tag.
        return root.findViewWithTag(tag);
    }
}
