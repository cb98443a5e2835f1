/*
 * Describes one recommended app; loadIcon uses the bundled resource when iconRes is nonzero and
 * otherwise decodes the file cached under the app's id.
 */
package com.quatetix.lock.utiles;

import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.quatetix.lock.async.ImageManager;

/**
 * An app the help panel recommends: its id ("help." and the package) and its icon, a resource or the
 * picture cached under the id.
 */
public class HelpApp {
    public String id;
    public int iconRes;

    public void loadIcon(ImageView view) {
        if (iconRes != 0) {
            view.setImageResource(iconRes);
        } else {
            // The path is cacheDir concatenated with id, so cacheDir must end with a separator; a
            // missing file decodes to null, which leaves the view empty.
            view.setImageBitmap(BitmapFactory.decodeFile(ImageManager.cacheDir + id));
        }
    }
}
