/*
 * The profile id and name and the hide flag come from the arguments; the locked set is edited only
 * in memory by taps and reaches the database only through saveProfile or switchProfile. Rows are
 * read from shown, which points either at apps or at a filtered copy, and every change ends in
 * Utils.refreshListView. In hide mode the check box reflects the package manager's state and a tap
 * runs a root shell command instead of touching the set. After a write the service is asked to
 * sync through IWorker.
 */
package com.quatetix.lock.myview;

import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quatetix.api.lib.Utils;
import com.quatetix.api.lib.controller.CListViewAdaptor;
import com.quatetix.api.lib.controller.CListViewScroller;
import com.quatetix.api.lib.io.SafeDB;
import com.quatetix.lib.myview.MyBaseFragment;
import com.quatetix.lib.myview.ReloadableImageView;
import com.quatetix.lock.R;
import com.quatetix.lock.SearchThread;
import com.quatetix.lock.aidl.IWorker;
import com.quatetix.lock.utiles.MApps;
import com.quatetix.lock.utiles.MProfiles;
import com.quatetix.lock.utilio.ProfileDBHelper;
import com.quatetix.lock.utilio.ProfileDBHelper.ProfileEntry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import butterknife.ButterKnife;

/**
 * The installed apps with their lock state in one profile; in hide mode, with their hidden state, which
 * needs root to change. A tap toggles the row; search results show in place of the list until cleared.
 */
public class AppsFragment extends MyBaseFragment {
    SwipeRefreshLayout refreshLayout;
    ListView listView;

    /**
     * The profile being edited; saveProfile replaces it with the id the database returns.
     */
    long profileId;
    String profileName;
    boolean hideMode;
    /**
     * Survives recreation through the saved state rather than the database, so unsaved edits are
     * kept.
     */
    HashSet<String> locked = new HashSet<>();
    /**
     * The list from MApps at the last reload; searches filter this list, never MApps itself.
     */
    List<MApps.AppEntry> apps = new ArrayList<>();
    /** The rows shown: all apps, or the search results. */
    List<MApps.AppEntry> shown = new ArrayList<>();

    @Override
    protected void initFromArguments(Bundle arguments) {
        // Missing keys give 0, null and false.
        profileId = arguments.getLong("profile_id");
        profileName = arguments.getString("profile_name");
        hideMode = arguments.getBoolean("hide");
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        // The saved state holds the same keys as the arguments, so it is read the same way.
        initFromArguments(savedInstanceState);
        // onSaveInstanceState always writes this list, so it is present on recreation.
        locked = new HashSet<>(savedInstanceState.getStringArrayList("locked"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a fresh start loads from the database; on recreation the set comes from the saved
        // state, keeping its unsaved edits.
        if (savedInstanceState == null) {
            locked = loadLocked(profileId);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("profile_id", profileId);
        outState.putString("profile_name", profileName);
        outState.putBoolean("hide", hideMode);
        // Copied into an ArrayList because a Bundle stores string lists, not sets.
        outState.putStringArrayList("locked", new ArrayList<>(locked));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.apps_fragment, container, false);
        ButterKnife.bind(this, view);
        listView.setAdapter(new CListViewAdaptor(new CListViewScroller(listView), R.layout.app_item) {
            @Override
            protected Object createHolder(View v) {
                // The row view itself serves as the holder, and bindView looks up its children on
                // each bind.
                return v;
            }

            @Override
            protected void bindView(int position, Object holder, boolean scrolling) {
                View row = (View) holder;
                // Indexes shown, not apps, so rows match the current filter.
                MApps.AppEntry app = shown.get(position);
                ((ReloadableImageView) row.findViewById(R.id.icon)).loadAppIcon(app.pkg, true);
                ((TextView) row.findViewById(R.id.name)).setText(app.name);
                ((CheckBox) row.findViewById(R.id.checkBox)).setChecked(hideMode ? isHidden(app.pkg) : locked.contains(app.pkg));
            }

            @Override
            public int getCount() {
                return shown.size();
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // MApps.init re-reads the installed apps before reload takes the new list; any
                // search filter is dropped.
                MApps.init();
                reload();
                refreshLayout.setRefreshing(false);
            }
        });
        reload();
        return view;
    }

    private void reload() {
        apps = MApps.getApps();
        // Points back at the full list, which ends any search filter.
        shown = apps;
        Utils.refreshListView(listView);
    }

    private HashSet<String> loadLocked(long id) {
        return ProfileEntry.queryLocked(ProfileDBHelper.getInstance(getActivity()).getReadableDatabase(), id);
    }

    private boolean isHidden(String pkg) {
        try {
            // Only COMPONENT_ENABLED_STATE_DISABLED_USER counts as hidden; an unknown package
            // makes the call throw IllegalArgumentException, which is read as not hidden.
            return getActivity().getPackageManager().getApplicationEnabledSetting(pkg)
                    == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public void onItemClick(View view, int position) {
        String pkg = shown.get(position).pkg;
        if (hideMode) {
            // Hiding an app is the shell's "pm disable-user", which needs root.
            try {
                // Blocks until the shell exits, and the direction follows the current state, e.g.
                // a hidden app gets pm enable; if su is missing or refuses, the app stays as it
                // was and the row redraws unchanged.
                Runtime.getRuntime().exec(new String[]{"su", "-c",
                        (isHidden(pkg) ? "pm enable " : "pm disable-user ") + pkg}).waitFor();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (!locked.remove(pkg)) {
            locked.add(pkg);
        }
        Utils.refreshListView(listView);
    }

    /**
     * Built from apps rather than shown, so every search runs over all apps; selected mirrors the
     * lock state.
     */
    public List<SearchThread.SearchData> getSearchData() {
        List<SearchThread.SearchData> data = new ArrayList<>();
        for (MApps.AppEntry app : apps) {
            SearchThread.SearchData item = new SearchThread.SearchData();
            item.name = app.name;
            // The package goes in path, which is what onSearchResult matches on.
            item.path = app.pkg;
            item.selected = locked.contains(app.pkg);
            data.add(item);
        }
        return data;
    }

    /** Shows only the matching apps; null shows them all again. */
    public void onSearchResult(ArrayList<SearchThread.SearchData> results) {
        if (results == null) {
            shown = apps;
        } else {
            // Results are matched by package and keep the order of apps, whatever order they
            // arrive in; an empty list shows no rows.
            HashSet<String> matches = new HashSet<>();
            for (SearchThread.SearchData item : results) {
                matches.add(item.path);
            }
            shown = new ArrayList<>();
            for (MApps.AppEntry app : apps) {
                if (matches.contains(app.pkg)) {
                    shown.add(app);
                }
            }
        }
        Utils.refreshListView(listView);
    }

    /** Stores the locked apps under the name (a new name makes a new profile) and tells the service. */
    public void saveProfile(String name, IWorker client) {
        SQLiteDatabase db = ProfileDBHelper.getInstance(getActivity()).getWritableDatabase();
        // The set is saved as it stands; the returned id replaces profileId, which matters when
        // the name was new.
        profileId = ProfileEntry.save(db, name, locked);
        profileName = name;
        // When the saved profile carries the active name ("Default" when none is stored), the
        // active id is pointed at it so the service loads this set.
        if (name.equals(SafeDB.defaultDB().getString("active_profile", "Default"))) {
            SafeDB.defaultDB().putLong("active_profile_id", profileId);
        }
        MProfiles.changed();
        sync(client);
    }

    /** Keeps the shown profile's locked apps, then shows another profile's and makes it the active one. */
    public void switchProfile(ProfileEntry profile, IWorker client) {
        // Must run before profileName and locked are replaced below, or the new profile's name
        // would be written with the old set.
        ProfileEntry.save(ProfileDBHelper.getInstance(getActivity()).getWritableDatabase(), profileName, locked);
        profileId = profile.id;
        profileName = profile.name;
        // Any search filter stays; only the check boxes change.
        locked = loadLocked(profile.id);
        MProfiles.setActive(profile);
        Utils.refreshListView(listView);
        sync(client);
    }

    /**
     * A null client skips the sync, and a failing call is printed, so the database write stands
     * even when the service misses it.
     */
    private static void sync(IWorker client) {
        if (client != null) {
            try {
                client.sync();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
