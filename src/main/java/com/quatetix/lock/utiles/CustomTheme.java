/*
 * Lets the user pick an image through the system picker, re-encodes it as PNG in app-private
 * storage, and then switches the saved theme to "custom". start and handleResult form a pair: the
 * activity's result handler must pass the REQUEST_PICTURE result's data to handleResult.
 * getBackgroundBitmap decodes the stored file again on every call.
 */
package com.quatetix.lock.utiles;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quatetix.api.lib.BaseApp;
import com.quatetix.lock.Application;
import com.quatetix.lock.ThemesActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * The custom theme: a picture of the user's own as the lock screens' background.
 */
public class CustomTheme {
    /**
     * Package-private, so code in this package can match the request code when the result arrives.
     */
    static final int REQUEST_PICTURE = 300;

    private static File backgroundFile() {
        return new File(BaseApp.getAppContext().getFilesDir(), "custom_theme.png");
    }

    /** Asks the system for a picture; the result comes back through handleResult. */
    public static void start(Activity activity) {
        // CATEGORY_OPENABLE limits the picker to content that openInputStream can read.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(pick, REQUEST_PICTURE);
    }

    /** Keeps the chosen picture as the background and selects the custom theme; no picture changes nothing. */
    public static void handleResult(Intent data) {
        if (data == null || data.getData() == null) {
            return;
        }
        try (InputStream in = BaseApp.getAppContext().getContentResolver().openInputStream(data.getData())) {
            // decodeStream answers null for data that is not a decodable image, and the next check
            // turns that into a no-op.
            Bitmap picture = BitmapFactory.decodeStream(in);
            if (picture == null) {
                return;
            }
            try (FileOutputStream out = new FileOutputStream(backgroundFile())) {
                // The picture is stored as lossless PNG whatever its source format; PNG ignores
                // the quality value.
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure to read, decode or write returns here, before the preference changes, so
            // the previous theme stays selected.
            return;
        }
        Application.getPrefs().edit().putString("theme", "custom").apply();
        ThemesActivity.currentTheme = "custom";
        // With the bridge context cleared, later ThemeFragment.inflateLayout calls use the context
        // they are given.
        ThemeBridge.context = null;
    }

    /** The custom background, or null when none was chosen. */
    public static Bitmap getBackgroundBitmap() {
        File file = backgroundFile();
        // No caching: each call decodes from disk, and decodeFile can still answer null for an
        // unreadable file.
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }
}
