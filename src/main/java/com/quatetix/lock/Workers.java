/*
 * A started and bound service that polls on the main looper every half second. Each poll reads
 * only the usage events since the previous poll, and only a change of the front package leads to
 * the lock decision in onForeground. Binder calls are posted to the same handler, so enabled,
 * locked, lastForeground and unlockedPackage are only touched on the main thread, as are start
 * intents in onStartCommand. The locked set comes from the profile database for the id stored
 * under active_profile_id.
 */
package com.quatetix.lock;

import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quatetix.api.lib.io.SafeDB;
import com.quatetix.lib.myview.WidgetContainer;
import com.quatetix.lock.aidl.IWorker;
import com.quatetix.lock.utiles.MProfiles;
import com.quatetix.lock.utiles.Pref;
import com.quatetix.lock.utilio.ProfileDBHelper;

import java.util.HashSet;

/**
 * The lock service. It watches which app comes to the front (usage events) and covers a locked app of the
 * active profile with MyUnlockApp until the right lock is given. An app let through stays open until it
 * leaves the front or the device is unlocked again. It also shows the floating widget by the "widget"
 * preference.
 */
public class Workers extends Service {
    /**
     * Poll period in milliseconds; each query starts where the previous one ended, so a longer
     * period delays the lock but misses no events.
     */
    static final long CHECK_INTERVAL = 500;

    private Handler handler;
    /**
     * When false, polls still reschedule but read no events, so lastQuery is not advanced and the
     * first poll after enabling reads the whole paused span.
     */
    private boolean enabled = true;
    /**
     * Packages locked in the active profile; loadLocked replaces the set whole and lockNewApp adds
     * to it.
     */
    private HashSet<String> locked = new HashSet<>();
    /**
     * The front package last acted on; a poll whose newest event names it again does nothing, and
     * clearing it makes the next event for any app, even the same one, count again.
     */
    private String lastForeground;
    /**
     * The one package let through after a correct unlock; another package coming to the front,
     * other than this app's own, drops it.
     */
    private String unlockedPackage;
    /**
     * Start of the next usage-events window, in wall-clock milliseconds.
     */
    private long lastQuery;
    private WidgetContainer widgetButton;
    private WidgetContainer widgetPanel;

    /**
     * Binder methods run on binder threads, so each posts its work to the main-looper handler, and
     * the change lands after any poll already running.
     */
    private final IWorker.Stub binder = new IWorker.Stub() {
        @Override
        public void reset() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The same effect as the on extra in onStartCommand: the next app to come to
                    // the front is judged afresh.
                    unlockedPackage = null;
                    lastForeground = null;
                }
            });
        }

        @Override
        public void setEnabled(final boolean on) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    enabled = on;
                }
            });
        }

        @Override
        public void updateWidget() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Workers.this.updateWidget();
                }
            });
        }

        @Override
        public void sync() {
            handler.post(syncTask);
        }
    };

    /** Reads the profiles and the active profile's locked apps again. */
    private final Runnable syncTask = new Runnable() {
        @Override
        public void run() {
            // Runs on the handler, so it never overlaps a poll; MProfiles is re-read before the
            // locked set is loaded and marked synced after it, and an open panel is refreshed
            // last.
            MProfiles.init();
            loadLocked();
            MProfiles.synced();
            if (widgetPanel != null) {
                DesktopWidgetView.refreshWidget(widgetPanel);
            }
        }
    };

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            if (enabled) {
                // Null means no app came to the front in the window, which leaves lastForeground
                // as it was.
                String front = foregroundApp();
                if (front != null && !front.equals(lastForeground)) {
                    onForeground(front);
                }
            }
            // Rescheduled on every run, enabled or not; only onDestroy stops the loop by removing
            // this callback.
            handler.postDelayed(this, CHECK_INTERVAL);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler(Looper.getMainLooper());
        // On Android O and later the service runs in the foreground, using the notification id of
        // MyNotificationService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(MyNotificationService.GRAY_SERVICE_ID, new MyNotification(this).getNotification());
        }
        // The first poll only sees events after creation, so an app already in front when the
        // service starts is not covered until it comes to the front again.
        lastQuery = System.currentTimeMillis();
        loadLocked();
        handler.post(check);
        updateWidget();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The extras are independent and applied in this order: lock a new package, resume
        // protection, post a sync, mark a package let through; an intent with both on and unlocked
        // ends with that package let through.
        if (intent != null) {
            String pkg = intent.getStringExtra("pkg");
            // works must be 1 and pkg present; the package is written to the active profile and
            // added to the in-memory set at once.
            if (intent.getIntExtra("works", 0) == 1 && pkg != null) {
                lockNewApp(pkg);
            }
            if (intent.getBooleanExtra("on", false)) {
                unlockedPackage = null;
                lastForeground = null;
            }
            if (intent.getBooleanExtra("sync", false)) {
                // Posted rather than run, so it happens after this command returns.
                handler.post(syncTask);
            }
            // hasExtra is tested so that an unlocked extra holding null clears the let-through
            // package.
            if (intent.hasExtra("unlocked")) {
                unlockedPackage = intent.getStringExtra("unlocked");
            }
        }
        // START_STICKY has the system recreate the service after it is killed, and the restart can
        // arrive with a null intent, hence the check above.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(check);
        hideWidget();
        super.onDestroy();
    }

    private long activeProfileId() {
        // Falls back to profile id 1 when no active profile id is stored.
        return SafeDB.defaultDB().getLong("active_profile_id", 1);
    }

    void loadLocked() {
        // Replaces the set rather than editing it, so packages unlocked in the database since the
        // last load drop out.
        locked = ProfileDBHelper.ProfileEntry.queryLocked(ProfileDBHelper.getInstance(this).getReadableDatabase(),
                activeProfileId());
    }

    void lockNewApp(String pkg) {
        // Persists first, then mirrors into the set; the set is otherwise only re-read on creation
        // or sync.
        ProfileDBHelper.ProfileEntry.lock(ProfileDBHelper.getInstance(this).getWritableDatabase(), activeProfileId(), pkg);
        locked.add(pkg);
    }

    /** The package of the last app that came to the front since the previous look, or null. */
    private String foregroundApp() {
        // The window runs from the previous query's end to now, so polls cover time without gaps;
        // only MOVE_TO_FOREGROUND counts and the latest wins, e.g. events for A then B in one
        // window yield B, and A is never judged.
        long now = System.currentTimeMillis();
        UsageStatsManager usm = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        UsageEvents events = usm.queryEvents(lastQuery, now);
        lastQuery = now;
        String front = null;
        // A single Event object is reused; getNextEvent fills it in place.
        UsageEvents.Event event = new UsageEvents.Event();
        while (events != null && events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                front = event.getPackageName();
            }
        }
        return front;
    }

    private void onForeground(String pkg) {
        lastForeground = pkg;
        // This app's own screens, the unlock screen among them, never lock and do not clear the
        // let-through package, so returning from MyUnlockApp to the unlocked app keeps it open.
        if (pkg.equals(getPackageName())) {
            return;
        }
        // Any other package ends the let-through: unlocked X, then the launcher, then X again asks
        // for the lock.
        if (!pkg.equals(unlockedPackage)) {
            unlockedPackage = null;
        }
        // While protection is paused, locked apps open freely, yet lastForeground still records
        // them, so resuming does not cover an app already in front until it comes to the front
        // again.
        if (unlockedPackage == null && locked.contains(pkg) && !Pref.isProtectPaused()) {
            // A service needs the new-task flag to start an activity; pkg tells MyUnlockApp which
            // app it covers.
            startActivity(new Intent(this, MyUnlockApp.class).putExtra("pkg", pkg)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    void updateWidget() {
        // The preference is read on every call, so callers change it first and then call
        // updateWidget.
        if (Application.getPrefs().getBoolean("widget", false)) {
            showWidget();
        } else {
            hideWidget();
        }
    }

    private void showWidget() {
        // An existing button is kept, so repeated updates do not stack buttons.
        if (widgetButton != null) {
            return;
        }
        int size = getResources().getDimensionPixelSize(R.dimen.widget_size);
        widgetButton = new WidgetContainer(this, Gravity.BOTTOM | Gravity.START, size, size, false);
        ImageView icon = new ImageView(this);
        icon.setImageResource(R.drawable.icon);
        widgetButton.addView(icon);
        widgetButton.setWidgetListener(new WidgetContainer.IWidgetListener() {
            @Override
            public boolean onBackPressed() {
                return false;
            }

            @Override
            public boolean onMenuPressed() {
                return false;
            }

            @Override
            public void onWidgetClicked() {
                // A tap opens the panel; the button stays attached underneath.
                showPanel();
            }
        });
        widgetButton.attach();
    }

    private void showPanel() {
        // At most one panel exists; a tap while it is open does nothing.
        if (widgetPanel != null) {
            return;
        }
        widgetPanel = new WidgetContainer(this, Gravity.CENTER, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        widgetPanel.setWidgetListener(new WidgetContainer.IWidgetListener() {
            @Override
            public boolean onBackPressed() {
                // Back closes only the panel; the button remains.
                hidePanel();
                return true;
            }

            @Override
            public boolean onMenuPressed() {
                return false;
            }

            @Override
            public void onWidgetClicked() {
            }
        });
        // The panel content gets the binder directly, so its actions reach this service without
        // binding, and syncTask refreshes it through widgetPanel.
        widgetPanel.addView(DesktopWidgetView.createWidgetView(this, widgetPanel, binder));
        widgetPanel.attach();
    }

    private void hidePanel() {
        if (widgetPanel != null) {
            widgetPanel.detach();
            // Nulling after detach lets showPanel build a fresh panel next time and keeps syncTask
            // from refreshing a detached one.
            widgetPanel = null;
        }
    }

    private void hideWidget() {
        // The panel goes first, so hiding the widget never leaves a panel without its button.
        hidePanel();
        if (widgetButton != null) {
            widgetButton.detach();
            widgetButton = null;
        }
    }
}
