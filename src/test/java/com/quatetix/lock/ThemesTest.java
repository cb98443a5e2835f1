/*
 * Robolectric tests of the themes screen. They choose the default theme and a picture of the
 * user's own from the installed-themes grid, then check the toasts, the "theme" preference, the
 * stored background file and the lock screen that uses it. Each test starts from TestApp.fresh and
 * mounted storage. installedGrid waits for the theme lookup before it reads the grid.
 */
package com.quatetix.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ThemesTest {

    @Before
    public void setUp() throws Exception {
        TestApp.fresh();
        TestApp.mountStorage();
    }

    /** The installed themes' grid, once the theme packages are looked up: default first, the custom picture last. */
    private static GridView installedGrid(ThemesActivity themes) throws InterruptedException {
        // The theme packages are looked up off the main thread, so the grid is only filled once
        // this wait has passed.
        TestApp.settle();
        return (GridView) themes.installedThemesView.findViewById(R.id.theme_grid);
    }

    @Test
    public void choosingTheThemeInUseSaysSoAndTheDefaultIsStoredAfterAnother() throws Exception {
        ThemesActivity themes = Robolectric.buildActivity(ThemesActivity.class).setup().get();
        GridView grid = installedGrid(themes);
        // No "theme" preference has been stored yet, so the default at position 0 is already in
        // use and choosing it only says so.
        grid.performItemClick(null, 0, 0);
        assertEquals(themes.getString(R.string.theme_in_using), ShadowToast.getTextOfLatestToast());

        Application.getPrefs().edit().putString("theme", "custom").commit();
        grid.performItemClick(null, 0, 0);
        assertEquals(themes.getString(R.string.use_theme_success), ShadowToast.getTextOfLatestToast());
        // After another theme was in use, choosing the default removes the "theme" key instead of
        // storing a value.
        assertFalse(Application.getPrefs().contains("theme"));
    }

    @Test
    public void aPictureOfOnesOwnBecomesTheLockScreensBackgroundAndANonPictureKeepsIt() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "beach.png");
        Files.write(picture.toPath(), "a picture".getBytes());
        ThemesActivity themes = Robolectric.buildActivity(ThemesActivity.class).setup().get();
        GridView grid = installedGrid(themes);
        pickCustom(themes, grid, picture);
        assertEquals("custom", Application.getPrefs().getString("theme", null));

        File background = new File(RuntimeEnvironment.getApplication().getFilesDir(), "custom_theme.png");
        // The first pick was accepted, so the background file exists and is not empty.
        long kept = background.length();
        assertTrue(kept > 0);
        // With invalid data disallowed, decoding the same file fails. The second pick must then
        // leave the stored background exactly as it was.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        pickCustom(themes, grid, picture);
        ShadowBitmapFactory.setAllowInvalidImageData(true);
        assertEquals(kept, background.length());

        // A stored "lock" value lets FristPatternActivity show its pattern screen, which draws the
        // custom background.
        Application.getPrefs().edit().putString("lock", "0125").commit();
        FristPatternActivity lock = Robolectric.buildActivity(FristPatternActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ViewGroup container = (ViewGroup) lock.findViewById(R.id.fragment_container);
        // The first child of the fragment container is expected to carry the stored picture as a
        // BitmapDrawable.
        assertTrue(container.getChildAt(0).getBackground() instanceof BitmapDrawable);
    }

    private static void pickCustom(ThemesActivity themes, GridView grid, File file) {
        // The custom picture entry is always the last cell of the grid.
        int custom = grid.getAdapter().getCount() - 1;
        grid.performItemClick(null, custom, custom);
        Intent pick = shadowOf(themes).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Returns the picker's result by hand with a file URI, as a gallery app would.
        shadowOf(themes).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }
}
