/*
 * Caches the profile rows from ProfileDBHelper in id order and records the active profile's name
 * and id in SafeDB. The needsSync flag tells the lock service to re-read the profiles. setActive
 * and changed set the flag, and synced clears it. init must run before the getters return
 * anything.
 */
package com.quatetix.lock.utiles;

import com.quatetix.api.lib.BaseApp;
import com.quatetix.api.lib.io.SafeDB;
import com.quatetix.lock.utilio.ProfileDBHelper;
import com.quatetix.lock.utilio.ProfileDBHelper.ProfileEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * The profiles in one order, names and entries alike, and which one is active (kept in SafeDB).
 */
public class MProfiles {
    private static List<ProfileEntry> profiles = new ArrayList<>();
    private static boolean needsSync;

    public static synchronized void init() {
        // Replaces the whole list rather than updating it, so a list taken earlier from
        // getProfiles keeps the old rows.
        profiles = ProfileEntry.queryAll(ProfileDBHelper.getInstance(BaseApp.getAppContext()).getReadableDatabase());
    }

    public static synchronized List<ProfileEntry> getProfiles() {
        return profiles;
    }

    /**
     * Position i here matches getProfiles().get(i), so a picked name maps back to its entry by
     * index.
     */
    public static synchronized String[] getProfileNames() {
        String[] names = new String[profiles.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = profiles.get(i).name;
        }
        return names;
    }

    /** The index of the named profile, 0 (the first) when there is none. */
    public static synchronized int getActiveProfileIdx(String name) {
        for (int i = 0; i < profiles.size(); i++) {
            if (profiles.get(i).name.equals(name)) {
                return i;
            }
        }
        // Example: with "Default" and "Work", an unknown or deleted name gives 0, which is
        // Default, because queryAll puts id 1 first.
        return 0;
    }

    /** Makes the profile the active one. */
    public static void setActive(ProfileEntry profile) {
        // Both the name and the id are written, so readers can look up the profile by either.
        SafeDB.defaultDB().putString("active_profile", profile.name);
        SafeDB.defaultDB().putLong("active_profile_id", profile.id);
        needsSync = true;
    }

    /** A profile changed since the lock service last read them. */
    public static synchronized void changed() {
        init();
        needsSync = true;
    }

    public static boolean needsSync() {
        return needsSync;
    }

    public static void synced() {
        needsSync = false;
    }
}
