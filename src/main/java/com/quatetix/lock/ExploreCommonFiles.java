/*
 * Lets the user browse a directory tree from MCommonFile.rootDir and pick files, while a
 * VCommonFileEditor handles selection and edit mode through the target methods here. Each
 * directory change updates currentDir and reruns refreshTask. refreshTask relists the files,
 * passes the new count to the editor and swaps between the list and the tips view. A back press
 * goes first to the editor, then climbs one directory, and finishes the screen only at the root,
 * returning RESULT_OK if onFilesChanged ran.
 */
package com.quatetix.lock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quatetix.api.lib.Utils;
import com.quatetix.api.lib.controller.CListViewAdaptor;
import com.quatetix.api.lib.controller.CListViewScroller;
import com.quatetix.lock.myview.Help;
import com.quatetix.lock.myview.VCommonFileEditor;
import com.quatetix.lock.utiles.MCommonFile;

import java.io.File;
import java.util.List;

public class ExploreCommonFiles extends AbsActivity implements VCommonFileEditor.ICommonFileEditorTarget {

    /**
     * Created in initViews and released in onDestroy; refreshTask calls it without a null check,
     * so it must exist before refreshTask first runs.
     */
    VCommonFileEditor editor;

    @BindView(R.id.progressBar)
    View progressBar;

    @BindView(R.id.abs_list)
    ListView listView;
    @BindView(R.id.tips)
    View tips;

    @BindView(R.id.title)
    TextView title;

    /**
     * The directory being shown. readIntent starts it at MCommonFile.rootDir, and restoreState
     * brings it back from the "root" key.
     */
    File currentDir;
    List<File> files;
    /**
     * Cached size of files, set together with it in refreshTask and reported as the adapter count.
     */
    int fileCount;
    boolean changed;

    @Override
    protected boolean showHelp() {
        Help.bindHelpMenu(shareBar, helpScrollView,
                R.drawable.ic_menu_edit, 1, R.string.help_edit_mode,
                R.drawable.ic_action_select_all, 1, R.string.help_select_all_files,
                R.drawable.ic_action_secure, 1, R.string.help_lock_file
        );
        return true;
    }

    @Override
    public void initViews() {
        setContentView(R.layout.mat_list_v_nor);
        ButterKnife.bind(this);
        setupTitle(R.string.select_file, R.drawable.title_back);
        lockableLayout.setLock(true);

        editor = new VCommonFileEditor(lockableLayout, this);

        ((TextView) findViewById(R.id.encrypt)).setText(R.string.picture_video_add);

        // Rows come from files by position. A directory gets the collection icon and anything else
        // gets the list icon; the encrypted marker shows only while the editor has that position
        // selected.
        listView.setAdapter(new CListViewAdaptor(new CListViewScroller(listView), R.layout.list_item_dir) {

            @Override
            protected Object createHolder(View view) {
                return new ViewHolder(view);
            }

            @Override
            protected void bindView(int position, Object holder, boolean scroll) {
                File f = files.get(position);
                ViewHolder vh = (ViewHolder) holder;
                if (f.isDirectory()) {
                    vh.icon.setImageResource(R.drawable.ic_action_collection);
                } else {
                    vh.icon.setImageResource(R.drawable.ic_action_view_as_list);
                }
                vh.appName.setText(f.getName());
                if (editor.isItemSelected(position)) {
                    vh.encrypted.setVisibility(View.VISIBLE);
                } else {
                    vh.encrypted.setVisibility(View.GONE);
                }
            }

            @Override
            public int getCount() {
                return fileCount;
            }
        });
        refreshTask.run();
    }

    @Override
    public boolean hasDeleteButton() {
        return false;
    }

    @Override
    public boolean isEncrypting() {
        return true;
    }

    @Override
    public byte getFileType() {
        return 2;
    }

    boolean normalMode;

    /**
     * Rebuilds the listing for currentDir after every navigation and file change, so the list, the
     * count and the editor's selection change together.
     */
    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Returns early once the editor reports it is destroyed, leaving the views untouched.
            if (editor.isDestroyed()) {
                return;
            }
            files = MCommonFile.listFiles(currentDir);
            fileCount = files.size();
            editor.selectItem(fileCount);
            editor.showEditButton();

            // An empty directory hides the list and shows the tips view instead.
            if (fileCount == 0) {
                listView.setVisibility(View.GONE);
                tips.setVisibility(View.VISIBLE);
            } else {
                tips.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
            Utils.refreshListView(listView);
            progressBar.setVisibility(View.GONE);
        }
    };

    /**
     * Returns false at the root, which lets onBackPressed finish the screen; otherwise it moves
     * currentDir to its parent and relists. Paths are compared as absolute strings, so two File
     * objects for the same place still match. For example, from root/a/b it moves to root/a and
     * titles the screen "a".
     */
    boolean navigateUp() {
        if (currentDir.getAbsolutePath().equals(MCommonFile.rootDir.getAbsolutePath())) {
            return false;
        }
        currentDir = currentDir.getParentFile();
        // A parent named "0" shows the select_file title rather than its own name.
        if ("0".equals(currentDir.getName())) {
            title.setText(R.string.select_file);
        } else  {
            title.setText(currentDir.getName());
        }
        refreshTask.run();
        return true;
    }

    @Override
    public void onEditModeExit() {

    }

    @Override
    public void onEditModeEnter() {

    }

    @Override
    public void onFilesChanged() {
        changed = true;
        refreshTask.run();
    }

    @Override
    public List<File> getFiles() {
        return files;
    }

    @Override
    public int getCurrentId() {
        return 0;
    }

    @Override
    public boolean isMultiSelect() {
        return true;
    }

    /**
     * Only directories react: the title becomes the folder name with a back icon, currentDir
     * becomes that folder, and the list reloads. Clicks on plain files do nothing here.
     */
    @Override
    public void onItemClick(int position) {
        File f = files.get(position);
        if (f.isDirectory()) {
            lockableLayout.setLock(true);
            title.setText(f.getName());
            title.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.title_back),
                    null, null, null);
            currentDir = f;
            refreshTask.run();
        }
    }

    @Override
    public File getCurrentDir() {
        return currentDir;
    }

    /**
     * Bound to the select_all view. Opens a fresh instance of this screen with "normal" set, under
     * request code 1000.
     */
    @OnClick(R.id.select_all)
    public void onAdd() {
        startActivityForResult(new Intent(this, ExploreCommonFiles.class).putExtra("normal", true),
                1000);
    }

    @Override
    public void onBackPressed() {
        if (editor != null && editor.onBackPressed()) {
            return;
        }
        if (!navigateUp()) {
            if (changed) {
                setResult(RESULT_OK);
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (editor != null) {
            editor.release();
        }
        super.onDestroy();
    }

    /**
     * Uses the same "normal" and "root" keys that restoreState reads, so a recreated screen
     * reopens in the directory it left.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("normal", normalMode);
        outState.putSerializable("root", currentDir);
    }

    @Override
    protected void readIntent(Intent intent) {
        this.normalMode = intent.getBooleanExtra("normal", false);
        currentDir = MCommonFile.rootDir;
    }

    @Override
    protected void restoreState(Bundle b) {
        normalMode = b.getBoolean("normal");
        currentDir = (File) b.getSerializable("root");
    }

    @Override
    protected int getHomeIconRes() {
        return R.drawable.title_back;
    }
}
