/*
 * Robolectric tests that hide files through the browser and restore them from the vault, on
 * storage mounted by TestApp. Each test makes a uniquely named folder under MCommonFile.rootDir
 * and selects rows in ExploreCommonFiles. It then taps encrypt and runs the queued
 * HandleFilesService job by hand with TestApp.runFileJob. The checks are that the files left the
 * folder and that SafeApi lists a hidden folder at its path. The vault screens are built from the
 * intents they send, which lets the tests check restoring and recreation.
 */
package com.quatetix.lock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.aurorasm.model.FolderEntry;
import com.quatetix.api.SafeApi;
import com.quatetix.lock.utiles.MCommonFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileVaultTest {
    private File dir;

    @Before
    public void setUp() throws Exception {
        TestApp.fresh();
        TestApp.mountStorage();
        // nanoTime keeps each test's folder apart, so one test's hidden entries never match
        // another test's path.
        dir = new File(MCommonFile.rootDir, "Docs" + System.nanoTime());
        assertTrue(dir.mkdirs());
    }

    private static File write(File dir, String name) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        // Each file's content names the file, so after a restore its bytes prove it came back as
        // itself.
        Files.write(f.toPath(), ("bytes of " + name).getBytes());
        return f;
    }

    private static int rowOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built through the adapter with no recycled view, so this works whether or
            // not the list has been laid out; -1 means no row has the name.
            TextView row = list.getAdapter().getView(i, null, list).findViewById(R.id.name);
            if (row.getText().toString().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private static void longClick(ListView list, int position) {
        // The listener is called directly with a null view, and the position doubles as the id.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
    }

    /** Opens the browser at the storage's root and walks into the folder by tapping it. */
    private static ExploreCommonFiles browseTo(File folder) {
        ExploreCommonFiles browser = Robolectric.buildActivity(ExploreCommonFiles.class,
                new Intent().putExtra("normal", true)).setup().get();
        ListView list = (ListView) browser.findViewById(R.id.abs_list);
        // Rows follow MCommonFile.listFiles, so the folder is found by name; the tap opens it in
        // the same activity, whose list the caller then uses.
        list.performItemClick(null, rowOf(list, folder.getName()), 0);
        return browser;
    }

    private static FolderEntry hiddenFolder(File dir) {
        // Matched by absolute path; null means no hidden folder has that path, which the restore
        // test relies on.
        for (FolderEntry folder : SafeApi.getInstance(RuntimeEnvironment.getApplication()).getFolders(2)) {
            if (folder.path.equals(dir.getAbsolutePath())) {
                return folder;
            }
        }
        return null;
    }

    @Test
    public void hidesTwoSelectedFilesAndRestoresThemFromTheFileVault() throws Exception {
        File a = write(dir, "a.txt");
        File b = write(dir, "b.txt");
        File c = write(dir, "c.txt");
        ActivityController<ExploresCommonFolder> vaultScreen = Robolectric.buildActivity(ExploresCommonFolder.class).setup();
        ExploresCommonFolder vault = vaultScreen.get();
        TestApp.settle();
        TestApp.tap(vault.findViewById(R.id.add));
        Intent add = shadowOf(vault).getNextStartedActivity();
        assertEquals(ExploreCommonFiles.class.getName(), add.getComponent().getClassName());
        ExploreCommonFiles browser = browseTo(dir);
        ListView list = (ListView) browser.findViewById(R.id.abs_list);
        // listFiles sorts by name, so a long click on row 0 selects a.txt and the tap on row 1
        // adds b.txt, leaving c.txt unselected.
        longClick(list, 0);
        list.performItemClick(null, 1, 1);
        TestApp.tap(browser.findViewById(R.id.encrypt));
        // The service stops itself only after its last queued job, so a job started meanwhile still runs.
        assertFalse(shadowOf(TestApp.runFileJob()).isStoppedBySelf());

        assertFalse(a.exists());
        assertFalse(b.exists());
        assertTrue(c.exists());
        FolderEntry hidden = hiddenFolder(dir);
        // The hidden folder's entry counts only the two selected files.
        assertEquals(2, hidden.getFileCount());

        // Stands in for the browser returning RESULT_OK to the vault, after which the vault lists
        // the new folder.
        shadowOf(vault).receiveResult(add, Activity.RESULT_OK, null);
        TestApp.settle();
        ListView folders = (ListView) vault.findViewById(R.id.abs_list);
        int entry = rowOf(folders, dir.getName());
        folders.performItemClick(null, entry, entry);
        // The intent the vault sent is reused to build the folder screen, since Robolectric
        // records started activities without creating them.
        Intent open = shadowOf(vault).getNextStartedActivity();
        assertEquals(ExploresCommonSingleFolder.class.getName(), open.getComponent().getClassName());

        Activity folder = Robolectric.buildActivity(ExploresCommonSingleFolder.class, open).setup().get();
        TestApp.settle();
        ListView files = (ListView) folder.findViewById(R.id.abs_list);
        assertEquals(2, files.getAdapter().getCount());
        longClick(files, 0);
        TestApp.tap(folder.findViewById(R.id.select_all));
        // In this screen encrypt restores the files, as the checks below show by the files'
        // return.
        TestApp.tap(folder.findViewById(R.id.encrypt));
        TestApp.runFileJob();

        assertArrayEquals("bytes of a.txt".getBytes(), Files.readAllBytes(a.toPath()));
        assertArrayEquals("bytes of b.txt".getBytes(), Files.readAllBytes(b.toPath()));
        // Once all its files are restored, the hidden folder no longer appears in the list.
        assertNull(hiddenFolder(dir));
    }

    @Test
    public void aSelectedFolderHidesItsFiles() throws Exception {
        File sub = new File(dir, "Sub");
        File x = write(sub, "x.txt");
        File y = write(sub, "y.txt");
        ExploreCommonFiles browser = browseTo(dir);
        // Row 0 is Sub, dir's only child; hiding a folder hides the files inside it, recorded
        // under Sub's own path.
        longClick((ListView) browser.findViewById(R.id.abs_list), 0);
        TestApp.tap(browser.findViewById(R.id.encrypt));
        TestApp.runFileJob();

        assertFalse(x.exists());
        assertFalse(y.exists());
        assertEquals(2, hiddenFolder(sub).getFileCount());
    }

    @Test
    public void theEncryptButtonWithNothingSelectedAsksForASelection() throws Exception {
        write(dir, "a.txt");
        ExploreCommonFiles browser = browseTo(dir);
        TestApp.tap(browser.findViewById(R.id.encrypt));
        assertEquals(browser.getString(R.string.select_no_file), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aScreenReadsItsIntentBeforeItsContentAndItsStateAfterRecreation() throws Exception {
        write(dir, "a.txt");
        // A second folder on storage, left unhidden.
        write(new File(MCommonFile.rootDir, "Other" + System.nanoTime()), "b.txt");
        ExploreCommonFiles browser = browseTo(dir);
        longClick((ListView) browser.findViewById(R.id.abs_list), 0);
        TestApp.tap(browser.findViewById(R.id.encrypt));
        TestApp.runFileJob();
        List<FolderEntry> hidden = SafeApi.getInstance(RuntimeEnvironment.getApplication()).getFolders(2);
        // The screen receives the hidden folder's position in that list as its "entry" extra.
        int entry = hidden.indexOf(hiddenFolder(dir));

        ActivityController<ExploresCommonSingleFolder> controller = Robolectric.buildActivity(
                ExploresCommonSingleFolder.class, new Intent().putExtra("entry", entry)).setup();
        TestApp.settle();
        assertEquals(dir.getName(), ((TextView) controller.get().findViewById(R.id.title)).getText().toString());

        controller.recreate();
        TestApp.settle();
        // After recreate the same title must come back, which shows the screen keeps the folder
        // across recreation.
        assertEquals(dir.getName(), ((TextView) controller.get().findViewById(R.id.title)).getText().toString());
    }
}
