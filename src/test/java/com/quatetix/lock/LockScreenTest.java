/*
 * Robolectric tests of the unlock screens. Each test starts from TestApp.fresh() and, where
 * needed, stores a pattern or number lock in the app's prefs. It then starts the screen and feeds
 * it pattern cells through TestApp.draw or digit button clicks. Last, it checks what was saved,
 * whether the screen finished, and which activity or service it started next.
 */
package com.quatetix.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.quatetix.lock.myview.LockPatternView;
import com.quatetix.lock.utiles.Pref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    @Before
    public void setUp() throws Exception {
        TestApp.fresh();
    }

    /**
     * commit writes synchronously, so the lock is in place before the activity reads it.
     */
    private static void storeLock(String lock, boolean numeric) {
        Application.getPrefs().edit().putString("lock", lock).putBoolean("lock_numeric", numeric).commit();
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup runs create, start and resume; idling the main looper then runs what those steps
        // posted, so the screen is ready for input.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Found by tag; null when no pattern is showing, as while the fingerprint cover is up.
     */
    private static LockPatternView pattern(Activity activity) {
        return TestApp.byTag(activity.getWindow().getDecorView(), "lpv_lock");
    }

    /**
     * Each call takes the next start off Robolectric's queue, so a second call sees the following
     * start, or null.
     */
    private static String nextScreen(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Opens the field through reflection so the test can read the Wrong state the view is drawing.
     */
    private static Object displayMode(LockPatternView view) throws Exception {
        Field f = LockPatternView.class.getDeclaredField("displayMode");
        f.setAccessible(true);
        return f.get(view);
    }

    @Test
    public void theFirstPatternBecomesTheLockAndOpensTheMainScreen() {
        FristPatternActivity activity = start(FristPatternActivity.class, null);
        // With no lock stored, the first pattern is saved as the cell indexes joined into a
        // string: 0, 1, 2, 5 gives 0125.
        TestApp.draw(pattern(activity), 0, 1, 2, 5);

        assertEquals("0125", Application.getPrefs().getString("lock", null));
        assertTrue(activity.isFinishing());
        assertEquals(MyAppLock.class.getName(), nextScreen(activity));
    }

    @Test
    public void aWrongPatternIsShownWrongAndTheRightOneUnlocks() throws Exception {
        storeLock("0125", false);
        FristPatternActivity activity = start(FristPatternActivity.class, null);
        LockPatternView view = pattern(activity);

        // 0, 3, 6 does not match the stored 0125, so the view shows Wrong, the screen stays open
        // and nothing is started.
        TestApp.draw(view, 0, 3, 6);
        assertEquals(LockPatternView.DisplayMode.Wrong, displayMode(view));
        assertFalse(activity.isFinishing());
        assertNull(nextScreen(activity));

        TestApp.draw(view, 0, 1, 2, 5);
        assertTrue(activity.isFinishing());
        assertEquals(MyAppLock.class.getName(), nextScreen(activity));
    }

    @Test
    public void aNumberLockTakesFourDigits() {
        storeLock("2580", true);
        FristPatternActivity activity = start(FristPatternActivity.class, null);
        View root = activity.getWindow().getDecorView();

        // Digit buttons are found by the tag button plus the digit; four wrong digits leave the
        // screen open, and four right ones unlock.
        for (char digit : "1111".toCharArray()) {
            TestApp.byTag(root, "button" + digit).performClick();
        }
        assertFalse(activity.isFinishing());

        for (char digit : "2580".toCharArray()) {
            TestApp.byTag(root, "button" + digit).performClick();
        }
        assertTrue(activity.isFinishing());
        assertEquals(MyAppLock.class.getName(), nextScreen(activity));
    }

    @Test
    public void theFakeFingerprintCoverPassesOnlyOnItsGestureAndThenTheLockLetsTheAppThrough() {
        TestApp.install("com.example.mail", "Mail");
        // With fake_mode 2 the unlock screen opens under a cover dialog and shows no pattern until
        // the cover's gesture is done.
        Application.getPrefs().edit().putInt("fake_mode", 2).commit();
        storeLock("0125", false);

        MyUnlockApp activity = start(MyUnlockApp.class, new Intent().putExtra("pkg", "com.example.mail"));
        assertNull(pattern(activity));
        Dialog cover = ShadowDialog.getLatestDialog();
        View fingerprint = cover.findViewById(R.id.fingerprint2);

        // A long press on its own leaves the cover up; the gesture that passes is two taps
        // followed by a long press.
        fingerprint.performLongClick();
        ShadowLooper.idleMainLooper();
        assertTrue(cover.isShowing());
        assertNull(pattern(activity));

        fingerprint.performClick();
        fingerprint.performClick();
        fingerprint.performLongClick();
        ShadowLooper.idleMainLooper();
        assertFalse(cover.isShowing());

        TestApp.draw(pattern(activity), 0, 1, 2, 5);
        assertTrue(activity.isFinishing());
        // Other service starts may come first, so the queue is read until the start carrying the
        // unlocked extra for the let-through package.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!service.hasExtra("unlocked")) {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertEquals(Workers.class.getName(), service.getComponent().getClassName());
        assertEquals("com.example.mail", service.getStringExtra("unlocked"));
    }

    @Test
    public void theWidgetsPauseTogglePausesProtectionAfterTheRightPattern() {
        storeLock("0125", false);
        // Action 3 is the extra the widget's pause tap sends; after the right pattern, protection
        // is paused, the screen finishes and nothing else is opened.
        TogglesActivity activity = start(TogglesActivity.class, new Intent().putExtra("action", 3));
        TestApp.draw(pattern(activity), 0, 1, 2, 5);

        assertTrue(Pref.isProtectPaused());
        assertTrue(activity.isFinishing());
        assertNull(nextScreen(activity));
    }

    @Test
    public void fiveWrongTriesShowTheCountdown() {
        // The intruder option is on, with its camera and storage permissions granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Application.getPrefs().edit().putBoolean("intruder", true).commit();
        storeLock("0125", false);
        FristPatternActivity activity = start(FristPatternActivity.class, null);
        View countDown = activity.findViewById(R.id.count_down);

        // Four wrong patterns keep the countdown hidden; the fifth shows it.
        for (int i = 0; i < 4; i++) {
            TestApp.draw(pattern(activity), 0, 3, 6);
        }
        assertEquals(View.GONE, countDown.getVisibility());
        TestApp.draw(pattern(activity), 0, 3, 6);
        assertEquals(View.VISIBLE, countDown.getVisibility());
    }
}
