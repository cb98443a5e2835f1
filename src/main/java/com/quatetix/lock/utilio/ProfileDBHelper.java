/*
 * Holds a single SQLite helper for profiles.db, which has two tables. The profiles table gives
 * each unique name an id, and the locks table pairs a profile id with each locked package.
 * ProfileEntry's static methods read and write through a database the caller opens from this
 * helper. queryAll lists profiles by id and queryLocked reads one profile's packages. save
 * replaces a profile's whole lock set in one transaction, first creating the profile when its name
 * is new.
 */
package com.quatetix.lock.utilio;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * The profiles and the apps each one locks. "Default" (id 1) exists from the start.
 */
public class ProfileDBHelper extends SQLiteOpenHelper {
    /**
     * One instance per process, so every caller shares the same helper and the database it caches.
     */
    private static ProfileDBHelper instance;

    private ProfileDBHelper(Context context) {
        super(context, "profiles.db", null, 1);
    }

    public static synchronized ProfileDBHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the singleton holds no Activity.
            instance = new ProfileDBHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE name lets save find a profile by name; AUTOINCREMENT stops the ids of deleted
        // profiles from being reused.
        db.execSQL("CREATE TABLE profiles (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE NOT NULL)");
        // The composite key allows each package once per profile, and lock relies on this to
        // ignore repeats.
        db.execSQL("CREATE TABLE locks (profile_id INTEGER NOT NULL, pkg TEXT NOT NULL, PRIMARY KEY (profile_id, pkg))");
        ContentValues values = new ContentValues();
        values.put("name", "Default");
        // Inserted into an empty table, Default receives id 1 and so comes first in queryAll's
        // order.
        db.insert("profiles", null, values);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static class ProfileEntry {
        public long id;
        public String name;

        /** Every profile, in the order they were made. */
        public static List<ProfileEntry> queryAll(SQLiteDatabase db) {
            List<ProfileEntry> entries = new ArrayList<>();
            // Ordered by _id, so the list follows creation order and Default leads.
            try (Cursor c = db.query("profiles", new String[]{"_id", "name"}, null, null, null, null, "_id")) {
                while (c.moveToNext()) {
                    ProfileEntry entry = new ProfileEntry();
                    entry.id = c.getLong(0);
                    entry.name = c.getString(1);
                    entries.add(entry);
                }
            }
            return entries;
        }

        /** The packages the profile locks. */
        public static HashSet<String> queryLocked(SQLiteDatabase db, long profileId) {
            HashSet<String> locked = new HashSet<>();
            // An unknown profile id gives an empty set, not an error.
            try (Cursor c = db.query("locks", new String[]{"pkg"}, "profile_id = ?",
                    new String[]{String.valueOf(profileId)}, null, null, null)) {
                while (c.moveToNext()) {
                    locked.add(c.getString(0));
                }
            }
            return locked;
        }

        /** Stores the profile's locked packages under its name, making the profile if it is new; answers its id. */
        public static long save(SQLiteDatabase db, String name, Collection<String> locked) {
            long id;
            try (Cursor c = db.query("profiles", new String[]{"_id"}, "name = ?", new String[]{name}, null, null, null)) {
                // -1 marks a name that is not yet in the table.
                id = c.moveToFirst() ? c.getLong(0) : -1;
            }
            // The optional insert, the delete and the re-inserts commit together, so a failure
            // part way leaves the old lock set as it was.
            db.beginTransaction();
            try {
                if (id == -1) {
                    ContentValues values = new ContentValues();
                    values.put("name", name);
                    id = db.insert("profiles", null, values);
                }
                // The old set is dropped entirely; example: saving {a, b} over {b, c} leaves
                // exactly a and b.
                db.delete("locks", "profile_id = ?", new String[]{String.valueOf(id)});
                // Duplicates in locked do no harm, because lock ignores key conflicts.
                for (String pkg : locked) {
                    lock(db, id, pkg);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return id;
        }

        public static void lock(SQLiteDatabase db, long profileId, String pkg) {
            ContentValues values = new ContentValues();
            values.put("profile_id", profileId);
            values.put("pkg", pkg);
            // CONFLICT_IGNORE turns a repeat of the same profile and package into a no-op instead
            // of a constraint exception.
            db.insertWithOnConflict("locks", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }
}
