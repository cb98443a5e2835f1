/*
 * Serves as the media store for the tests: install registers it for MediaStore.AUTHORITY, and add
 * and count reach it through the application's content resolver, as app code using MediaStore URIs
 * does. Every row lives in one in-memory SQLite table, files, tagged with the collection taken
 * from the URI's second path segment. Query, delete and update all pass through where and args,
 * which narrow them to that collection and, when the URI ends in an id, to that one row, with any
 * caller selection ANDed on.
 */
package com.quatetix.lock;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * The tests' own media store, registered under "media": one table of files, each with its collection (images,
 * video, audio, files), and collection deletes that take a selection, as the system's media store does.
 */
public class Gallery extends ContentProvider {
    /**
     * Opened in onCreate and held for the provider's life; nothing is written to disk, so every
     * install starts empty.
     */
    private SQLiteDatabase db;

    public static Gallery install() {
        // Robolectric builds the provider, calls onCreate and registers it, so resolver calls on
        // any media URI land here.
        return Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    /** Writes the file on the storage and adds it to the collection; answers its id. */
    public static long add(Uri collection, File file, byte[] bytes) throws Exception {
        // Parent directories are made first so the write does not fail on a new path; the bucket
        // name is that parent directory's name.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
        // insert answers the collection URI with the new row id appended, and parseId reads the id
        // back.
        return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver().insert(collection, values));
    }

    public static int count(Uri collection) {
        // With no projection or selection this counts every row of the collection, or just the one
        // row when the URI carries an id.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(collection, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Override
    public boolean onCreate() {
        // Passing null to create opens an in-memory database.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, collection TEXT, _data TEXT,"
                + " bucket_display_name TEXT, date_modified INTEGER)");
        return true;
    }

    private static String collection(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    private static String where(Uri uri, String selection) {
        // The id is bound twice: with an id, _id = ? picks that row; without one, args binds an
        // empty string to both slots, the OR holds, and every row of the collection matches.
        String where = "collection = ? AND (_id = ? OR ? = '')";
        // The caller's selection is wrapped in parentheses so an OR inside it cannot escape the
        // collection and id filter.
        return selection == null ? where : where + " AND (" + selection + ")";
    }

    private static String[] args(Uri uri, String[] args) {
        // More than three segments means an id follows the collection path:
        // external/images/media/42 has four, giving 42. The first three values match the three
        // placeholders in where, and the caller's args follow in order for the appended selection.
        String id = uri.getPathSegments().size() > 3 ? uri.getLastPathSegment() : "";
        String[] all = new String[3 + (args == null ? 0 : args.length)];
        all[0] = collection(uri);
        all[1] = id;
        all[2] = id;
        if (args != null) {
            System.arraycopy(args, 0, all, 3, args.length);
        }
        return all;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query("files", projection, where(uri, selection), args(uri, args), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        values.put("collection", collection(uri));
        // The modification time is stored in seconds, not milliseconds.
        values.put("date_modified", System.currentTimeMillis() / 1000);
        return ContentUris.withAppendedId(uri, db.insert("files", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("files", where(uri, selection), args(uri, args));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("files", values, where(uri, selection), args(uri, args));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
