/*
 * Hosts a pattern or number fragment in a bare container and talks to it through the IThemeBridge
 * it puts in ThemeBridge.bridge; applyFlag receives each entered input. Lock state lives in the
 * app preferences under "lock" and "lock_numeric": the first input is stored as the lock, and
 * later inputs must match both. On a match, onUnlocked picks one action from the launch intent,
 * and a locked package takes precedence over the widget action.
 */
package com.quatetix.lock;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.quatetix.lock.intf.IThemeBridge;
import com.quatetix.lock.myview.PasswordFragment;
import com.quatetix.lock.myview.PatternFragment;
import com.quatetix.lock.utiles.MProfiles;
import com.quatetix.lock.utiles.Pref;
import com.quatetix.lock.utiles.ThemeBridge;
import com.quatetix.lock.utilio.ProfileDBHelper;

/**
 * The launcher and the lock. With no lock stored, the first pattern (or number, where the stored kind is the
 * number) becomes the lock and onSetupComplete runs. With a lock stored, checkLock shows it, and the right
 * input opens the main screen, lets the locked app through (lockedPackage, from the lock service), or
 * carries out the widget's toggle ("action" 3 pauses protection, 2 switches to "profileName").
 */
public class FristPatternActivity extends Activity {
    public String lockedPackage;
    public Context context;

    /**
     * The bridge is shared through a static field, so the most recently created instance of this
     * screen receives the input.
     */
    private final IThemeBridge bridge = new IThemeBridge() {
        @Override
        public boolean applyFlag(String input, boolean numeric) {
            SharedPreferences prefs = Application.getPrefs();
            String stored = prefs.getString("lock", null);
            // With no stored lock, whatever comes in becomes the lock, together with its kind.
            if (stored == null) {
                prefs.edit().putString("lock", input).putBoolean("lock_numeric", numeric).apply();
                onSetupComplete();
                return true;
            }
            // Kind and value must both match, so an input of the other kind fails even when its
            // text is equal.
            if (numeric != prefs.getBoolean("lock_numeric", false) || !stored.equals(input)) {
                return false;
            }
            onUnlocked();
            return true;
        }

        @Override
        public void refresh() {
            checkLock();
        }

        @Override
        public String getIntruderTag() {
            // Intruder photos are tagged with the locked app's package, else with this app's.
            return lockedPackage != null ? lockedPackage : getPackageName();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Set only when this screen is launched with a "pkg" extra for a locked app.
        lockedPackage = getIntent().getStringExtra("pkg");
        FrameLayout container = new FrameLayout(this);
        // Gives the container the id that the fragment transactions replace into.
        container.setId(R.id.fragment_container);
        setContentView(container);
        // Runs before any fragment is added.
        ThemesActivity.initThemeContext(this);
        // Set before the fragment is shown.
        ThemeBridge.bridge = bridge;
        if (Application.getPrefs().getString("lock", null) == null) {
            showLock();
        } else {
            checkLock();
        }
    }

    /** The real lock check: the pattern or number screen of the stored kind. */
    public void checkLock() {
        showLock();
    }

    private void showLock() {
        // The stored kind picks the screen; with nothing stored it reads false, so the first lock
        // is a pattern.
        Fragment lock = Application.getPrefs().getBoolean("lock_numeric", false)
                ? new PasswordFragment() : new PatternFragment();
        // commitAllowingStateLoss lets checkLock, which the bridge's refresh also reaches, swap
        // the fragment even after the state is saved.
        getFragmentManager().beginTransaction().replace(R.id.fragment_container, lock).commitAllowingStateLoss();
    }

    /** The first lock has been stored. */
    public void onSetupComplete() {
        startActivity(new Intent(this, MyAppLock.class));
    }

    private void onUnlocked() {
        Intent intent = getIntent();
        if (lockedPackage != null) {
            // The lock service gets the package back in the "unlocked" extra.
            startService(new Intent(this, Workers.class).putExtra("unlocked", lockedPackage));
        } else if (intent.getIntExtra("action", 0) == 3) {
            Pref.setProtectPaused(true);
        } else if (intent.getIntExtra("action", 0) == 2) {
            String name = intent.getStringExtra("profileName");
            // Looks up the profile by the index MProfiles gives for the name, makes it active and
            // asks the service to sync.
            ProfileDBHelper.ProfileEntry profile = MProfiles.getProfiles().get(MProfiles.getActiveProfileIdx(name));
            MProfiles.setActive(profile);
            startService(new Intent(this, Workers.class).putExtra("sync", true));
        } else {
            // With no locked app and no known action, the main screen opens.
            startActivity(new Intent(this, MyAppLock.class));
        }
    }
}
