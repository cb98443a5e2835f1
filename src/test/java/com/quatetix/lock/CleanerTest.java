/*
 * Robolectric tests of the cleaner, RAM booster and cooler screens, run on a simulated clock. Each
 * test starts from TestApp.fresh with the choreographer paused, so animations and scans move only
 * as the test advances time. The cleaner test seeds storage and a MediaStore row for each group,
 * then checks the listed counts and sizes. It leaves the apk out of the clean and checks what the
 * deletion removed. The other two tests check that each screen ends in a result card whose two
 * entries start the other two screens.
 */
package com.quatetix.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quatetix.lock.myview.CleanContainer;
import com.quatetix.lock.myview.CleanView;
import com.quatetix.lock.myview.LockGuideContainer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CleanerTest {

    @Before
    public void setUp() throws Exception {
        TestApp.fresh();
        // While paused, frame callbacks run only when the looper clock moves, so animation
        // progress depends only on the time the test passes to elapse.
        ShadowChoreographer.setPaused(true);
    }

    private static File write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        // The content is all zero bytes; only the size matters to the cleaner's totals.
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    /** Runs the clock, with the scans' threads given time, until the view shows. */
    private static void waitFor(View view) throws InterruptedException {
        // Up to 600 rounds: each sleeps 5 ms of real time for the background threads and moves the
        // clock 10 ms, which is at most 6 s simulated and about 3 s real.
        for (int i = 0; i < 600 && view.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(5);
            TestApp.elapse(10);
        }
        // Fails here when the view never showed, rather than letting a later assert fail on an
        // unfinished scan.
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    private static RecyclerView listOf(CleanContainer group) {
        return (RecyclerView) group.findViewById(R.id.recyclerView);
    }

    private static String sizeOf(CleanContainer group) {
        return ((TextView) group.findViewById(R.id.size)).getText().toString();
    }

    /** Taps the result card's entry of the given screen and answers what it started. */
    private static String openFromCard(Activity screen, int titleRes) {
        LockGuideContainer card = (LockGuideContainer) screen.findViewById(R.id.guideContainer);
        // Exactly two entries are expected: the card lists the other two tools, not the current
        // screen.
        assertEquals(2, card.getChildCount());
        for (int i = 0; i < card.getChildCount(); i++) {
            View item = card.getChildAt(i);
            // Entries are matched by title text, so the card's order does not matter; the entry's
            // action button, not the row itself, starts the screen.
            if (((TextView) item.findViewById(R.id.title)).getText().toString().equals(screen.getString(titleRes))) {
                item.findViewById(R.id.action).performClick();
            }
        }
        // getNextStartedActivity consumes the intent, so successive calls read each tap's intent
        // in turn.
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theCleanerListsEachGroupAndDeletesTheSelectedItems() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        // A file inside another package's Android/data folder, which the leftovers group is
        // expected to list.
        File leftover = write(new File(storage, "Android/data/com.example.removed/files/save.dat"), 3000);
        // A 3 GB file that takes no disk space.
        long big = 3L << 30;
        try (RandomAccessFile file = new RandomAccessFile(new File(leftover.getParentFile(), "big.obb"), "rw")) {
            // setLength makes a sparse file, so its reported length is big while no data is
            // written; the leftovers then total big + 3000.
            file.setLength(big);
        }
        // Placed under this app's own cache folder, so it counts in the system cache group.
        File cache = write(new File(storage, "Android/data/" + RuntimeEnvironment.getApplication().getPackageName() + "/cache/tmp.bin"), 2000);
        Gallery.install();
        File apk = new File(storage, "Download/old.apk");
        // The apk reaches the cleaner through the MediaStore row that Gallery adds, with 5000
        // bytes of content.
        Gallery.add(MediaStore.Files.getContentUri("external"), apk, new byte[5000]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        CleanActivity cleaner = Robolectric.buildActivity(CleanActivity.class).setup().get();
        // The action button showing marks the end of the scan, so the counts below are checked
        // against finished groups.
        waitFor(cleaner.findViewById(R.id.action));
        CleanContainer leftovers = (CleanContainer) cleaner.findViewById(R.id.uninstall);
        CleanContainer caches = (CleanContainer) cleaner.findViewById(R.id.systemCache);
        CleanContainer apks = (CleanContainer) cleaner.findViewById(R.id.apks);
        assertEquals(1, listOf(leftovers).getAdapter().getItemCount());
        assertEquals(1, listOf(caches).getAdapter().getItemCount());
        assertEquals(1, listOf(apks).getAdapter().getItemCount());
        assertEquals(Formatter.formatFileSize(cleaner, big + 3000), sizeOf(leftovers));
        assertEquals(Formatter.formatFileSize(cleaner, 2000), sizeOf(caches));
        // The total is big + 3000 for the leftovers, plus 2000 for the cache, plus 5000 for the
        // apk, which gives big + 10000.
        assertEquals(Formatter.formatFileSize(cleaner, big + 10000),
                ((TextView) cleaner.findViewById(R.id.count)).getText().toString());

        // Attached again, the spinner keeps one set of its views.
        CleanView spinner = (CleanView) cleaner.findViewById(R.id.cleanView);
        int children = spinner.getChildCount();
        ViewGroup parent = (ViewGroup) spinner.getParent();
        parent.removeView(spinner);
        parent.addView(spinner);
        assertEquals(children, spinner.getChildCount());

        // Opening the apk group's menu and then, after 50 ms of animation, tapping its only row is
        // what keeps the apk out of the clean, as assertTrue(apk.exists()) shows.
        apks.findViewById(R.id.menu).performClick();
        TestApp.elapse(50);
        listOf(apks).findViewHolderForAdapterPosition(0).itemView.performClick();
        // A second tap, a few frames later, while cleaning runs starts no second run.
        TestApp.tap(cleaner.findViewById(R.id.action));
        // The 50 ms gap puts the second tap inside the clean that the first tap started.
        TestApp.elapse(50);
        TestApp.tap(cleaner.findViewById(R.id.action));
        waitFor(cleaner.findViewById(R.id.guideContainer));
        // The extra 5000 ms lets remaining deletions and animations finish before the files are
        // checked.
        TestApp.elapse(5000);

        assertFalse(leftover.exists());
        assertFalse(cache.exists());
        assertTrue(apk.exists());
        assertEquals(RAMActivity.class.getName(), openFromCard(cleaner, R.string.ram));
        assertEquals(CoolingActivity.class.getName(), openFromCard(cleaner, R.string.cpuCool));
    }

    @Test
    public void theBoosterEndsInTheResultCardThatLeadsToTheOtherTwo() throws Exception {
        RAMActivity booster = Robolectric.buildActivity(RAMActivity.class).setup().get();
        TestApp.elapse(3000);
        assertEquals(CoolingActivity.class.getName(), openFromCard(booster, R.string.cpuCool));
        assertEquals(CleanActivity.class.getName(), openFromCard(booster, R.string.cleanTitle));
    }

    @Test
    public void theCoolerEndsInTheResultCardThatLeadsToTheOtherTwo() throws Exception {
        // Closed before its end, a cooler's animation stops with it.
        ActivityController<CoolingActivity> closed = Robolectric.buildActivity(CoolingActivity.class).setup();
        View temperature = closed.get().findViewById(R.id.tempture);
        TestApp.tap(closed.get().findViewById(R.id.title));
        closed.pause().stop().destroy();
        // The alpha is read after destroy; if an animation were still running, 300 ms more would
        // change it, and a delta of 0 demands exact equality.
        float alpha = temperature.getAlpha();
        TestApp.elapse(300);
        assertEquals(alpha, temperature.getAlpha(), 0f);

        CoolingActivity cooler = Robolectric.buildActivity(CoolingActivity.class).setup().get();
        // The cooler runs longer than the booster, 6500 ms here, before its card shows.
        TestApp.elapse(6500);
        assertEquals(RAMActivity.class.getName(), openFromCard(cooler, R.string.ram));
        assertEquals(CleanActivity.class.getName(), openFromCard(cooler, R.string.cleanTitle));
    }
}
