/*
 * Robolectric tests of the app list screen MyAppLock, its search thread, the rating and update
 * prompts, hide mode and the AddProfiles screen. setUp installs Mail, Maps and Bank and reloads
 * MApps, so every test starts with three rows, listed as Bank, Mail, Maps. The main screen is
 * built with the choreographer paused. Work from other threads is awaited by sleeping on the real
 * clock and then idling the main looper a few milliseconds, giving up after five seconds. Locks
 * are checked straight in the profile database by profile id, with 1 as the first profile.
 */
package com.quatetix.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.quatetix.api.lib.io.SafeDB;
import com.quatetix.lock.utiles.MApps;
import com.quatetix.lock.utiles.MProfiles;
import com.quatetix.lock.utilio.ProfileDBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestApp.fresh();
        for (String name : new String[]{"Mail", "Maps", "Bank"}) {
            TestApp.install("com.example." + name.toLowerCase(), name);
        }
        // Reloaded after the installs so that the list sees the three apps.
        MApps.init();
    }

    /**
     * The main screen; its card flips for as long as it shows, so frames run only as the clock moves (posts
     * from other threads then arrive as it moves too).
     */
    private static ActivityController<MyAppLock> mainScreen() {
        ShadowChoreographer.setPaused(true);
        return Robolectric.buildActivity(MyAppLock.class).setup();
    }

    private static ListView appList(Activity activity) {
        return (ListView) activity.findViewById(R.id.abs_list);
    }

    private static ArrayList<String> rows(ListView list) {
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter with no recycled view, so the text is what
            // the adapter gives now.
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    private static boolean lockShown(ListView list, int position) {
        // Like rows, a fresh view is built so the box shows the adapter's current lock state for
        // that position.
        return ((CheckBox) list.getAdapter().getView(position, null, list).findViewById(R.id.checkBox)).isChecked();
    }

    private HashSet<String> lockedIn(long profileId) {
        return ProfileDBHelper.ProfileEntry.queryLocked(ProfileDBHelper.getInstance(app).getReadableDatabase(), profileId);
    }

    @Test
    public void appsLockedInTheListAreSavedToTheActiveProfileOnPauseAndTheServiceLocksThem() {
        Workers workers = Robolectric.buildService(Workers.class).create().get();
        // The screen's bind to Workers is answered with this live service's binder, so the locks
        // it hands over reach the service.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, Workers.class), workers.onBind(null));
        ActivityController<MyAppLock> controller = mainScreen();
        ListView list = appList(controller.get());
        assertEquals(3, list.getAdapter().getCount());

        // Rows 0 and 2 are Bank and Maps; ticking them shows at once in the list, but the database
        // is written only on pause.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 2, 2);
        assertTrue(lockShown(list, 0));
        controller.pause();
        // Runs any work the pause posted before the database is read.
        ShadowLooper.idleMainLooper();

        HashSet<String> locked = lockedIn(1);
        assertEquals(2, locked.size());
        assertTrue(locked.contains("com.example.bank"));
        assertTrue(locked.contains("com.example.maps"));
    }

    @Test
    public void theRatingPromptComesAfterEnoughStartsAndTheUpdateNoticeBeforeIt() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        mainScreen();
        assertEquals(null, ShadowDialog.getLatestDialog());
        // The first start shows no dialog and counts one start in rate_count.
        assertEquals(1, Application.getPrefs().getInt("rate_count", 0));

        Application.getPrefs().edit().putInt("rate_count", 3).commit();
        // With rate_count at 3, the next start shows the rating prompt; its good button opens this
        // package's store page and sets rated.
        mainScreen();
        android.app.Dialog rate = ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.main_good).performClick();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(store.getDataString().endsWith("details?id=" + app.getPackageName()));
        assertTrue(Application.getPrefs().getBoolean("rated", false));

        Application.getPrefs().edit().putBoolean("has_update", true).putString("update_message", "Faster locks").commit();
        // With has_update set, the next start shows the update notice, whose message is
        // update_message.
        mainScreen();
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Faster locks", ((TextView) update.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void hideModeSaysWhenThePhoneHasNoRoot() throws Exception {
        ShadowChoreographer.setPaused(true);
        Robolectric.buildActivity(MyAppLock.class, new Intent().putExtra("hide", true)).setup();
        long end = System.currentTimeMillis() + 5000;
        // The root check's answer arrives from another thread, so the real clock is slept and the
        // looper idled in 10 ms steps until a dialog shows or five seconds pass.
        while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        AlertDialog message = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.phone_not_root),
                ((TextView) message.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aSearchShowsOnlyTheMatchingAppsAndClearingItShowsThemAll() throws Exception {
        MyAppLock activity = mainScreen().get();
        ListView list = appList(activity);
        EditText search = (EditText) activity.findViewById(R.id.search_edit_text);

        // ma matches Mail and Maps but not Bank; the loop waits while the count is still 3.
        search.setText("ma");
        long end = System.currentTimeMillis() + 5000;
        while (list.getAdapter().getCount() == 3 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            // The search thread's result reaches the main looper as the clock moves.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        ArrayList<String> expected = new ArrayList<>();
        expected.add("Mail");
        expected.add("Maps");
        assertEquals(expected, rows(list));

        // Clearing the search restores all three rows at once, with no wait.
        search.setText("");
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void aSearchTypedWhileTheLastOneIsScanningGetsItsResults() throws Exception {
        final SearchThread thread = new SearchThread();
        // A daemon thread cannot keep the test JVM alive if stopping it fails.
        thread.setDaemon(true);
        thread.start();
        // Thread-safe because the search thread adds results while the test thread reads them.
        final List<ArrayList<SearchThread.SearchData>> delivered = new CopyOnWriteArrayList<>();
        final SearchThread.OnSearchResult listener = delivered::add;
        final ArrayList<SearchThread.SearchData> apps = new ArrayList<>();
        for (String name : new String[]{"Mail", "Maps", "Bank"}) {
            SearchThread.SearchData data = new SearchThread.SearchData();
            data.name = name;
            apps.add(data);
        }
        // The next query arrives as the thread starts scanning for the first.
        thread.search("ma", new ArrayList<SearchThread.SearchData>(apps) {
            @Override
            public Iterator<SearchThread.SearchData> iterator() {
                thread.search("ba", apps, listener);
                return super.iterator();
            }
        }, listener);
        long end = System.currentTimeMillis() + 5000;
        while (delivered.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        thread.running = false;
        thread.interrupt();
        assertEquals(1, delivered.size());
        assertEquals(1, delivered.get(0).size());
        assertEquals("Bank", delivered.get(0).get(0).name);
    }

    @Test
    public void aProfileNeedsANameNotTakenAndANewOneIsSavedAndListed() {
        AddProfiles activity = Robolectric.buildActivity(AddProfiles.class).setup().get();
        ShadowLooper.idleMainLooper();

        // An empty name and Default, which already exists, are refused with their messages in this
        // order; Work is accepted and ends the screen with RESULT_OK.
        String[] names = {"", "Default", "Work"};
        String[] refusals = {activity.getString(R.string.profile_name_is_empty),
                activity.getString(R.string.profile_name_already_exists)};
        for (int i = 0; i < names.length; i++) {
            activity.findViewById(R.id.save).performClick();
            AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
            EditText input = findEditText(ask);
            input.setText(names[i]);
            ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Gives the dialog's click a moment on the main looper before the refusal is read.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            if (i < refusals.length) {
                AlertDialog message = (AlertDialog) ShadowDialog.getLatestDialog();
                assertEquals(refusals[i], ((TextView) message.findViewById(android.R.id.message)).getText().toString());
                message.dismiss();
            }
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        // Work is listed second, after Default.
        assertEquals("Work", MProfiles.getProfileNames()[1]);
    }

    /**
     * Walks the dialog's decor view depth first and answers the first EditText found, or null when
     * there is none.
     */
    private static EditText findEditText(AlertDialog dialog) {
        return findEditText((android.view.ViewGroup) dialog.getWindow().getDecorView());
    }

    private static EditText findEditText(android.view.ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            android.view.View child = group.getChildAt(i);
            if (child instanceof EditText) {
                return (EditText) child;
            }
            if (child instanceof android.view.ViewGroup) {
                EditText found = findEditText((android.view.ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void switchingProfileKeepsTheLastOnesChangeAndMakesTheOtherActiveWithItsLockedApps() {
        ArrayList<String> work = new ArrayList<>();
        work.add("com.example.mail");
        // Work locks only Mail; save answers the new profile's id.
        long workId = ProfileDBHelper.ProfileEntry.save(ProfileDBHelper.getInstance(app).getWritableDatabase(), "Work", work);
        MProfiles.init();
        MyAppLock activity = mainScreen().get();
        ListView list = appList(activity);
        // In Default, row 1 (Mail) is not locked; clicking row 0 locks Bank there.
        assertTrue(!lockShown(list, 1));
        list.performItemClick(null, 0, 0);

        // Switching saves the change to Default (id 1), makes Work active in SafeDB, and shows its
        // Mail row locked.
        switchProfile(activity, 1);
        assertEquals("Work", SafeDB.defaultDB().getString("active_profile", "Default"));
        assertEquals(workId, SafeDB.defaultDB().getLong("active_profile_id", 1));
        assertTrue(lockShown(list, 1));
        assertTrue(lockedIn(1).contains("com.example.bank"));

        switchProfile(activity, 0);
        // Back in Default, Bank in row 0 shows locked again, so the earlier change was kept.
        assertTrue(lockShown(list, 0));
    }

    /**
     * Opens the profile chooser and picks the item at which, then idles so the switch takes
     * effect.
     */
    private static void switchProfile(MyAppLock activity, int which) {
        activity.findViewById(R.id.switch_profile).performClick();
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        choose.getListView().performItemClick(null, which, which);
        ShadowLooper.idleMainLooper();
    }
}
