/*
 * Tests the vault's storage layer directly, without screens. Files are hidden and restored through
 * HandleFilesService's static methods, and the SafeApi index is reloaded, rebuilt from a history
 * file left open, and reloaded again. setUp mounts storage and sets up MediaCore itself, and
 * reloadedIndex drops the SafeApi singleton, so every check reads what is on disk. A second test
 * checks the error code MediaCore reports for a source file that does not exist.
 */
package com.quatetix.lock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.aurorasm.model.FolderEntry;
import com.quatetix.api.History;
import com.quatetix.api.MediaCore;
import com.quatetix.api.SafeApi;
import com.quatetix.lock.async.ImageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class VaultTest {
    private File dir;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaCore.setup(RuntimeEnvironment.getApplication(), ImageManager.cacheRoot);
        Gallery.install();
        // System.nanoTime gives each run a new folder, and mkdirs returns true only when the
        // folder is newly made.
        dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Trip" + System.nanoTime());
        assertTrue(dir.mkdirs());
    }


    /** A fresh index, as after a restart, loaded the way the vault screens load it. */
    private static SafeApi reloadedIndex() throws Exception {
        java.lang.reflect.Field instance = SafeApi.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Dropping the singleton makes getInstance build a new index, as after a restart.
        instance.set(null, null);
        SafeApi api = SafeApi.getInstance(RuntimeEnvironment.getApplication());
        final AtomicBoolean loaded = new AtomicBoolean();
        api.load(new Runnable() {
            @Override
            public void run() {
                loaded.set(true);
            }
        });
        // Runs the main looper and sleeps until the load callback fires, for at most 10 seconds.
        // The assert below fails the test if it never does.
        long end = System.currentTimeMillis() + 10000;
        while (!loaded.get() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(loaded.get());
        return api;
    }

    private FolderEntry hiddenFolder(SafeApi api) {
        for (FolderEntry folder : api.getFolders(0)) {
            if (folder.path.equals(dir.getAbsolutePath())) {
                return folder;
            }
        }
        return null;
    }

    @Test
    public void hidesListsAfterReloadAndRebuildThenRestoresTheSameBytes() throws Exception {
        byte[] first = "first picture bytes".getBytes();
        byte[] second = new byte[200000];
        // A fixed seed of 7 makes the 200000 bytes the same on every run, while the size gives the
        // second file a much larger body than the first.
        new java.util.Random(7).nextBytes(second);
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        File a = new File(dir, "a.jpg");
        File b = new File(dir, "b.jpg");
        long idA = Gallery.add(images, a, first);
        long idB = Gallery.add(images, b, second);
        // Builds the gallery folder by hand, with each file added together with its media id, as
        // the hide calls expect to find them.
        FolderEntry gallery = new FolderEntry();
        gallery.path = dir.getAbsolutePath();
        gallery.name = dir.getName();
        gallery.addFile(a.getAbsolutePath());
        gallery.addId(idA);
        gallery.addFile(b.getAbsolutePath());
        gallery.addId(idB);

        assertTrue(HandleFilesService.hideFile(gallery, a.getAbsolutePath(), idA));
        assertTrue(HandleFilesService.hideFile(gallery, b.getAbsolutePath(), idB));
        assertFalse(a.exists());
        assertFalse(b.exists());
        // Each successful hideFile takes its file out of the gallery folder, so after both calls
        // it holds none.
        assertEquals(0, gallery.getFileCount());
        assertEquals(0, Gallery.count(images));
        for (File stored : new File(MediaCore.getPath(2)).listFiles()) {
            byte[] bytes = Files.readAllBytes(stored.toPath());
            // ISO-8859-1 maps each byte to one char, so this finds the plain text of the first
            // file in any stored file byte for byte.
            assertFalse(new String(bytes, "ISO-8859-1").contains("first picture bytes"));
        }

        ArrayList<String> expected = new ArrayList<>(Arrays.asList(a.getAbsolutePath(), b.getAbsolutePath()));
        FolderEntry fromHistory = hiddenFolder(reloadedIndex());
        // An index loaded from the history lists the files in the order they were hidden.
        assertEquals(expected, fromHistory.getFilePaths());

        // A history left open, as by a crash, is rebuilt from the vault itself.
        try (RandomAccessFile history = new RandomAccessFile(History.historyFile, "rw")) {
            history.write(2);
        }
        FolderEntry rebuilt = hiddenFolder(reloadedIndex());
        ArrayList<String> rebuiltPaths = new ArrayList<>(rebuilt.getFilePaths());
        // A rebuild does not keep the hiding order, so the paths are sorted. expected is already
        // in sorted order, since a.jpg comes before b.jpg.
        java.util.Collections.sort(rebuiltPaths);
        assertEquals(expected, rebuiltPaths);
        // The rebuild leaves the history marked as closed again.
        assertTrue(History.wasClosedCleanly());

        assertTrue(HandleFilesService.unhideFile(rebuilt, a.getAbsolutePath(), 0));
        assertTrue(HandleFilesService.unhideFile(rebuilt, b.getAbsolutePath(), 0));
        assertArrayEquals(first, Files.readAllBytes(a.toPath()));
        assertArrayEquals(second, Files.readAllBytes(b.toPath()));
        // Once both files are restored, a reloaded index no longer lists the folder at all.
        assertEquals(null, hiddenFolder(reloadedIndex()));
    }

    @Test
    public void aMissingSourceFileReportsErrorOne() {
        // encryptChecked returns false for a path that does not exist, and lastError then reports
        // 1.
        assertFalse(MediaCore.encryptChecked(new File(dir, "gone.jpg").getAbsolutePath(), 0));
        assertEquals(1, MediaCore.lastError());
    }
}
