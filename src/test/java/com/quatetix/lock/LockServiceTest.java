/*
 * Robolectric tests of the background side. They cover the Workers service, which watches usage
 * events and starts MyUnlockApp over locked apps, plus the package receivers, the notification
 * service and the desktop widget. Locks are written straight into the profile database under
 * profile id 1, which these tests treat as the active profile. Foreground changes are faked as
 * usage events, and the main looper is advanced past Workers.CHECK_INTERVAL so the service's check
 * runs. The started activities and services are then drained from Robolectric's queues and
 * filtered by class.
 */
package com.quatetix.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.Gravity;
import android.widget.GridView;

import com.quatetix.lib.myview.WidgetContainer;
import com.quatetix.lock.aidl.IWorker;
import com.quatetix.lock.utiles.MApps;
import com.quatetix.lock.utiles.MProfiles;
import com.quatetix.lock.utiles.Pref;
import com.quatetix.lock.utilio.ProfileDBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockServiceTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestApp.fresh();
    }

    /**
     * Delivers the broadcast to the receivers the manifest declares for it, as the system does (Robolectric's
     * own delivery drops the filters' data schemes, so package broadcasts would reach no one).
     */
    private void broadcast(String action, String pkg) throws Exception {
        // The package goes in a package: URI, as in system package broadcasts; each matching
        // receiver is created by reflection and called directly on this thread.
        Intent intent = new Intent(action, Uri.parse("package:" + pkg));
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, intent);
        }
    }

    private void lockInActiveProfile(String pkg) {
        ProfileDBHelper.ProfileEntry.lock(ProfileDBHelper.getInstance(app).getWritableDatabase(), 1, pkg);
    }

    /** A usage event now; the service reads the events up to the wall clock's next millisecond. */
    private void bringToFront(String pkg) throws InterruptedException {
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // The event is stamped with the wall clock; the 2 ms sleep moves the clock past it, and
        // idling CHECK_INTERVAL plus 10 ms lets at least one scheduled check run.
        shadowOf(usm).addEvent(pkg, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        Thread.sleep(2);
        ShadowLooper.idleMainLooper(Workers.CHECK_INTERVAL + 10, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    private Intent coverStarted() {
        Intent next;
        // Drains the started-activity queue and answers the first MyUnlockApp start, dropping any
        // other starts before it; null means none was started since the last drain.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent().getClassName().equals(MyUnlockApp.class.getName())) {
                return next;
            }
        }
        return null;
    }

    private List<Intent> workerStarts() {
        List<Intent> starts = new ArrayList<>();
        Intent next;
        // Drains every started service and keeps only the Workers starts, so calling it and
        // ignoring the result just clears the queue.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (next.getComponent().getClassName().equals(Workers.class.getName())) {
                starts.add(next);
            }
        }
        return starts;
    }

    @Test
    public void aLockedAppComingToTheFrontIsCoveredAndAnUnlockedOneIsNot() throws Exception {
        lockInActiveProfile("com.example.bank");
        // Creating the service is enough for it to check the front app on each interval; no start
        // command is sent.
        Robolectric.buildService(Workers.class).create();

        bringToFront("com.example.notes");
        assertNull(coverStarted());

        bringToFront("com.example.bank");
        assertEquals("com.example.bank", coverStarted().getStringExtra("pkg"));
    }

    @Test
    public void anAppLetThroughStaysOpenUntilItLeavesTheFrontOrTheDeviceIsUnlockedAndPausingStopsTheLock() throws Exception {
        lockInActiveProfile("com.example.bank");
        ServiceController<Workers> service = Robolectric.buildService(Workers.class).create();
        // A start with the unlocked extra lets that package through, so it is not covered while it
        // stays in front.
        service.withIntent(new Intent().putExtra("unlocked", "com.example.bank")).startCommand(0, 1);

        bringToFront("com.example.bank");
        assertNull(coverStarted());

        // Leaving the front and coming back ends the pass, so the cover starts again.
        bringToFront("com.example.notes");
        bringToFront("com.example.bank");
        assertEquals("com.example.bank", coverStarted().getStringExtra("pkg"));

        // After a second pass, the first drain clears older service starts, so the Workers start
        // that BootReceiver makes on USER_PRESENT is at index 0; delivering it ends the pass
        // without the app ever leaving the front.
        service.withIntent(new Intent().putExtra("unlocked", "com.example.bank")).startCommand(0, 2);
        workerStarts();
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
        service.withIntent(workerStarts().get(0)).startCommand(0, 3);
        bringToFront("com.example.bank");
        assertEquals("com.example.bank", coverStarted().getStringExtra("pkg"));

        // With protection paused, a locked app coming back to the front is not covered.
        Pref.setProtectPaused(true);
        bringToFront("com.example.notes");
        bringToFront("com.example.bank");
        assertNull(coverStarted());
    }

    @Test
    public void aNewAppIsLockedWhenLockNewIsOnAndNotWhenOff() throws Exception {
        TestApp.install("com.example.game", "Game");
        // Clears earlier service starts so that only the broadcast's starts are counted.
        workerStarts();
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.game");
        List<Intent> starts = workerStarts();
        assertEquals(1, starts.size());
        // lock_new is not set here, and the added broadcast still starts Workers once, with works
        // 1; running that start locks the app in profile 1 and puts it first in MApps.
        assertEquals(1, starts.get(0).getIntExtra("works", 0));

        Robolectric.buildService(Workers.class, starts.get(0)).create().startCommand(0, 1);
        assertTrue(ProfileDBHelper.ProfileEntry.queryLocked(ProfileDBHelper.getInstance(app).getReadableDatabase(), 1)
                .contains("com.example.game"));
        assertEquals("com.example.game", MApps.getApps().get(0).pkg);

        // With lock_new off, the same broadcast starts no Workers at all.
        Application.getPrefs().edit().putBoolean("lock_new", false).commit();
        TestApp.install("com.example.chat", "Chat");
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.chat");
        assertTrue(workerStarts().isEmpty());
    }

    @Test
    public void aRemovedAppLeavesTheList() throws Exception {
        TestApp.install("com.example.game", "Game");
        // The app is added to the list first so the removal has something to take out.
        MApps.addApp(app, "com.example.game");
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.game");
        assertTrue(MApps.getApps().isEmpty());
    }

    @Test
    public void theProtectionNotificationShowsOnlyWhenEnabled() {
        android.app.NotificationManager notifications = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // With default prefs, creating the service posts one notification; cancelAll clears it so
        // the second count reflects only the service created with notification off.
        Robolectric.buildService(MyNotificationService.class).create();
        assertEquals(1, shadowOf(notifications).size());

        notifications.cancelAll();
        Application.getPrefs().edit().putBoolean("notification", false).commit();
        Robolectric.buildService(MyNotificationService.class).create();
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void theWidgetShowsProtectionAndTheProfilesAndItsTapsOpenTheToggles() {
        // A second profile, Work, is saved with no apps, and MProfiles is reloaded so the widget
        // lists it.
        ProfileDBHelper.ProfileEntry.save(ProfileDBHelper.getInstance(app).getWritableDatabase(), "Work", new ArrayList<String>());
        MProfiles.init();
        WidgetContainer container = new WidgetContainer(app, Gravity.CENTER, 300, 300, true);
        final List<Boolean> closed = new ArrayList<>();
        container.setWidgetListener(new WidgetContainer.IWidgetListener() {
            public boolean onBackPressed() {
                closed.add(true);
                return true;
            }

            public boolean onMenuPressed() {
                return false;
            }

            public void onWidgetClicked() {
            }
        });
        // The widget talks to Workers through the IWorker binder that the service answers from
        // onBind.
        IWorker worker = IWorker.Stub.asInterface(Robolectric.buildService(Workers.class).create().get().onBind(null));
        GridView grid = DesktopWidgetView.createWidgetView(app, container, worker).findViewById(R.id.switches);

        // Three cells: position 0 opens TogglesActivity with action 3 to pause, and position 2
        // opens it with action 2 and profile Work.
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        Intent pause = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TogglesActivity.class.getName(), pause.getComponent().getClassName());
        assertEquals(3, pause.getIntExtra("action", 0));

        grid.performItemClick(null, 2, 2);
        // The start for the profile tap is read only after the main looper has been idled.
        ShadowLooper.idleMainLooper();
        Intent toggle = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(2, toggle.getIntExtra("action", 0));
        assertEquals("Work", toggle.getStringExtra("profileName"));
        // Each tap closes the container through the listener's onBackPressed, hence two closes;
        // the pause tap only opens the toggle screen, so protection is not paused yet.
        assertEquals(2, closed.size());
        assertFalse(Pref.isProtectPaused());
    }
}
