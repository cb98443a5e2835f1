/*
 * Robolectric tests that drive the photo vault end to end. Each test seeds a new gallery folder
 * with two pictures, hides it through the vault's add button, and then checks the disk, the
 * gallery, the vault index or the viewer. setUp drops the app's singletons and mounts storage
 * before seeding, so each SafeApi index comes from what is on disk. The helpers find the hidden
 * folder in SafeApi's folder list by its absolute path. After each tap, the tests call
 * TestApp.settle or TestApp.runFileJob so that background loads and the file service finish before
 * anything is asserted.
 */
package com.quatetix.lock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.AbsListView;

import com.aurorasm.model.FolderEntry;
import com.quatetix.api.SafeApi;
import com.quatetix.lock.async.ImageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PhotoVaultTest {
    private final Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private File dir;
    private File a;
    private File b;

    @Before
    public void setUp() throws Exception {
        TestApp.fresh();
        TestApp.mountStorage();
        Gallery.install();
        // The folder sits beside the parent of the cache root, and System.nanoTime makes its name
        // new each run. Its entry then cannot be confused with folders that earlier tests left
        // hidden in the vault.
        dir = new File(new File(ImageManager.cacheRoot).getParentFile(), "DCIM/Trip" + System.nanoTime());
        a = new File(dir, "a.jpg");
        b = new File(dir, "b.jpg");
        // The two pictures get different contents, so a restore can be checked byte for byte
        // against the right file.
        Gallery.add(images, a, "first picture".getBytes());
        Gallery.add(images, b, "second picture".getBytes());
    }

    /**
     * Calls the grid's long-click listener directly with a null view and the position as the id.
     * It only suits listeners that read the position alone.
     */
    private static void longClick(AbsListView grid, int position) {
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, position);
    }

    private static FolderEntry hiddenFolder(File dir) {
        // Gives null when no index folder has this path, which is what happens once every file of
        // the folder has been restored.
        for (FolderEntry folder : SafeApi.getInstance(RuntimeEnvironment.getApplication()).getFolders(0)) {
            if (folder.path.equals(dir.getAbsolutePath())) {
                return folder;
            }
        }
        return null;
    }

    /** The vault's folder of dir: the vault keeps what earlier tests hid, as it keeps it across starts. */
    private int vaultEntry() {
        // indexOf(null) is -1 when the folder is not hidden, which the hiding test guards with its
        // >= 0 check.
        return SafeApi.getInstance(RuntimeEnvironment.getApplication()).getFolders(0).indexOf(hiddenFolder(dir));
    }

    /** The photo vault, then its add button's gallery, where the folder is hidden whole. */
    private ExploresFolder hideTheGalleryFolder() throws Exception {
        ExploresFolder vault = Robolectric.buildActivity(ExploresFolder.class).setup().get();
        // Lets the vault's index load from its worker thread before its add button is tapped.
        TestApp.settle();
        TestApp.tap(vault.findViewById(R.id.add));
        Intent add = shadowOf(vault).getNextStartedActivity();
        ExploresFolder gallery = Robolectric.buildActivity(ExploresFolder.class, add).setup().get();
        TestApp.settle();
        AbsListView folders = (AbsListView) gallery.findViewById(R.id.abs_list);
        // Only the seeded folder is in the gallery, so position 0 below is that folder.
        assertEquals(1, folders.getAdapter().getCount());
        longClick(folders, 0);
        // The long click puts the grid into selection with the folder chosen. Encrypt then hands
        // the hide job to HandleFilesService, which only runs when runFileJob drives it.
        TestApp.tap(gallery.findViewById(R.id.encrypt));
        TestApp.runFileJob();
        // Delivers the add screen's result by hand, as Robolectric does not, so the vault reloads
        // its list. settle then lets that reload reach the adapter.
        shadowOf(vault).receiveResult(add, Activity.RESULT_OK, null);
        TestApp.settle();
        return vault;
    }

    @Test
    public void hidingAGalleryFolderTakesItsFilesOutOfTheGalleryIntoTheVault() throws Exception {
        ExploresFolder vault = hideTheGalleryFolder();

        assertFalse(a.exists());
        assertFalse(b.exists());
        // Gallery.count gives 0, so both media entries left the gallery along with the files.
        assertEquals(0, Gallery.count(images));
        assertEquals(2, hiddenFolder(dir).getFileCount());
        // The vault's list has one row per folder in the index, including folders hidden by
        // earlier tests.
        assertEquals(SafeApi.getInstance(RuntimeEnvironment.getApplication()).getFolders(0).size(),
                ((AbsListView) vault.findViewById(R.id.abs_list)).getAdapter().getCount());
        assertTrue(vaultEntry() >= 0);
    }

    @Test
    public void restoringOneFilePutsTheSameBytesBack() throws Exception {
        ExploresFolder vault = hideTheGalleryFolder();
        AbsListView folders = (AbsListView) vault.findViewById(R.id.abs_list);
        // Opens the folder's row: its position comes from the index, because the list shows the
        // index's folders in order.
        folders.performItemClick(null, vaultEntry(), 0);
        Intent open = shadowOf(vault).getNextStartedActivity();
        ExploresSingleFolder folder = Robolectric.buildActivity(ExploresSingleFolder.class, open).setup().get();
        TestApp.settle();
        AbsListView files = (AbsListView) folder.findViewById(R.id.abs_list);
        // Relies on the folder screen listing files in the same order as the index's getFilePaths.
        int position = hiddenFolder(dir).getFilePaths().indexOf(b.getAbsolutePath());
        longClick(files, position);
        TestApp.tap(folder.findViewById(R.id.encrypt));
        TestApp.runFileJob();

        // Only b was selected, so b comes back with its original bytes while a stays hidden and
        // the folder keeps one file.
        assertArrayEquals("second picture".getBytes(), Files.readAllBytes(b.toPath()));
        assertFalse(a.exists());
        assertEquals(1, hiddenFolder(dir).getFileCount());
    }

    @Test
    public void theViewerShowsAHiddenPictureAndRestoresItAndShowsItNewWhenHiddenAgain() throws Exception {
        PicturesViewer viewer = viewerOfA(hideTheGalleryFolder());
        assertEquals("a.jpg", ((android.widget.TextView) viewer.findViewById(R.id.title)).getText().toString());
        assertArrayEquals("first picture".getBytes(), shownBytes(viewer));
        // In the viewer, encrypt restores the current picture at once with no service job, returns
        // RESULT_OK and finishes.
        TestApp.tap(viewer.findViewById(R.id.encrypt));

        assertArrayEquals("first picture".getBytes(), Files.readAllBytes(a.toPath()));
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        assertTrue(viewer.isFinishing());

        // The same path is hidden again with new bytes. The viewer must then show the new
        // contents, not anything kept from the first hiding.
        Gallery.add(images, a, "new picture".getBytes());
        assertArrayEquals("new picture".getBytes(), shownBytes(viewerOfA(hideTheGalleryFolder())));
    }

    private PicturesViewer viewerOfA(ExploresFolder vault) throws Exception {
        ((AbsListView) vault.findViewById(R.id.abs_list)).performItemClick(null, vaultEntry(), 0);
        ExploresSingleFolder folder = Robolectric.buildActivity(ExploresSingleFolder.class,
                shadowOf(vault).getNextStartedActivity()).setup().get();
        TestApp.settle();
        // a's position in the folder screen is taken from the index order, as in the restore test.
        int position = hiddenFolder(dir).getFilePaths().indexOf(a.getAbsolutePath());
        ((AbsListView) folder.findViewById(R.id.abs_list)).performItemClick(null, position, position);
        Intent view = shadowOf(folder).getNextStartedActivity();
        // Checks the click started PicturesViewer before building it from that intent.
        assertEquals(PicturesViewer.class.getName(), view.getComponent().getClassName());
        return Robolectric.buildActivity(PicturesViewer.class, view).setup().get();
    }

    /** What the viewer shows of its current file: the file it reads the picture from. */
    private static byte[] shownBytes(PicturesViewer viewer) throws Exception {
        // Reads the file behind the pager's current page, which is the path the viewer reports for
        // it.
        return Files.readAllBytes(new File(viewer.viewablePath(viewer.pager.getCurrentItem())).toPath());
    }
}
