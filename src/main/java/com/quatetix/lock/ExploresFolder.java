/*
 * Shows media folders in a grid, using two flags: normal mode reads NormalApi and the other mode
 * reads SafeApi, while videoMode chooses videos over photos. initViews binds the views, installs
 * the adapter, creates the VFileEditor and starts loadFolderEntries. Its callback, loadTask, then
 * fills entries and entryCount, which the adapter reads. Opening a folder starts
 * ExploresSingleFolder, and the add button starts this class again in normal mode, both with
 * request code 1001. Any returned result sets changed and reloads the list, and a later back press
 * reports RESULT_OK to the caller.
 */
package com.quatetix.lock;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quatetix.api.NormalApi;
import com.quatetix.api.SafeApi;
import com.quatetix.api.lib.Utils;
import com.quatetix.api.lib.controller.CListViewAdaptor;
import com.quatetix.api.lib.controller.CListViewScroller;
import com.quatetix.lib.myview.ReloadableImageView;
import com.quatetix.lock.myview.Help;
import com.quatetix.lock.myview.VFileEditor;
import com.aurorasm.model.FolderEntry;

import java.util.ArrayList;
import java.util.List;

public class ExploresFolder extends AbsActivity implements VFileEditor.IFileEditorTarget {
    @BindView(R.id.abs_list)
    GridView gridView;
    @BindView(R.id.loading)
    ProgressBar loadingBar;
    @BindView(R.id.add)
    View addButton;
    @BindView(R.id.tips)
    View tipsTextView;
    @BindView(R.id.main)
    View root;
    VFileEditor fileEditor;
    /**
     * Filled only by loadTask, so it stays null until the first load finishes.
     */
    List<FolderEntry> entries;
    /**
     * Row count the adapter reports. It is reset to 0 at the start of each load, so the grid shows
     * nothing until loadTask sets it to entries.size().
     */
    int entryCount;

    private LinearLayout crossGroup;

    /**
     * Read from the "normal" extra or from saved state. It defaults to false, which selects
     * SafeApi.
     */
    boolean normalMode;
    boolean videoMode;

    @Override
    public boolean isMultiSelect() {
        return true;
    }

    @Override
    public boolean hasDeleteButton() {
        return false;
    }

    @Override
    protected int getHomeIconRes() {
        return normalMode ? R.drawable.title_back
                : R.drawable.title_back;
    }

    /**
     * Picks one of four help menus from the two flags. For example, videoMode true and normalMode
     * false gives add, edit, select-all and unlock entries for videos.
     */
    @Override
    protected boolean showHelp() {
        if (videoMode) {
            if (normalMode) {
                Help.bindHelpMenu(shareBar, helpScrollView,
                        R.drawable.ic_menu_edit, 1,
                        R.string.help_edit_mode,
                        R.drawable.ic_action_select_all, 1,
                        R.string.help_select_all_videos,
                        R.drawable.ic_action_secure, 1,
                        R.string.help_lock_video);
            } else {
                Help.bindHelpMenu(shareBar, helpScrollView,
                        R.drawable.ic_action_video_new, 1,
                        R.string.help_add_video, R.drawable.ic_menu_edit,
                        1, R.string.help_edit_mode,
                        R.drawable.ic_action_select_all, 1,
                        R.string.help_select_all_videos,
                        R.drawable.ic_action_not_secure, 1,
                        R.string.help_unlock_video);
            }
        } else {
            if (normalMode) {
                Help.bindHelpMenu(shareBar, helpScrollView,
                        R.drawable.ic_menu_edit, 1,
                        R.string.help_edit_mode,
                        R.drawable.ic_action_select_all, 1,
                        R.string.help_select_all_photos,
                        R.drawable.ic_action_secure, 1,
                        R.string.help_lock_photo);
            } else {
                Help.bindHelpMenu(shareBar, helpScrollView,
                        R.drawable.ic_action_new_picture, 1,
                        R.string.help_add_pic, R.drawable.ic_menu_edit,
                        1, R.string.help_edit_mode,
                        R.drawable.ic_action_select_all, 1,
                        R.string.help_select_all_photos,
                        R.drawable.ic_action_not_secure, 1,
                        R.string.help_unlock_photo);
            }
        }
        return true;
    }

    @Override
    public void initViews() {
        setContentView(R.layout.media_grid_view);
        // Binding must come before any use of gridView, loadingBar, addButton or root below.
        ButterKnife.bind(this);
        NormalApi.getInstance(this).loadWithUri(0, null, new Runnable() {
            @Override
            public void run() {

            }
        });
        crossGroup = (LinearLayout) findViewById(R.id.ll_cross_group);
        setupTitle(getTitleRes(), R.drawable.title_back);
        loadingBar.setVisibility(View.VISIBLE);

        ((TextView) findViewById(R.id.encrypt))
                .setText(normalMode ? R.string.picture_video_add
                        : R.string.picture_video_delete);

        // The adapter is installed before loading, so loadTask only has to refresh it.
        setupAdapter();
        // Created before loadFolderEntries because loadTask dereferences fileEditor.
        fileEditor = new VFileEditor(root, this);
        loadFolderEntries();
        if (videoMode) {
            loadNativeLib("videovault_native");
        } else {
            loadNativeLib("photovault_native");
        }

    }


    /**
     * Title text depends on both flags: video with normal mode gives select_video, and photo with
     * safe mode gives hide_pic.
     */
    int getTitleRes() {
        if (videoMode) {
            return normalMode ? R.string.select_video : R.string.hide_video;
        } else {
            return normalMode ? R.string.select_pic : R.string.hide_pic;
        }
    }

    // No-op.
    private void loadNativeLib(String name) {
    }

    protected void setupAdapter() {
        gridView.setAdapter(new CListViewAdaptor(new CListViewScroller(
                gridView), R.layout.grid_item_folder) {

            // Fills one grid cell with the folder name and up to two thumbnails: icon gets the
            // first file and iconL the second. A missing file is loaded as null, with id 0 in
            // normal mode, so a one-file folder shows path 0 in icon and clears iconL. The
            // selected marker follows fileEditor's selection.
            private void bindEntry(int position, Object holder, boolean done) {
                ViewHolder h = (ViewHolder) holder;
                // entryCount and entries can differ in length while a reload is in progress, so
                // positions past the list are skipped.
                if (position >= entries.size()) {
                    return;
                }
                FolderEntry entry = entries.get(position);
                ArrayList<String> path = entry.getFilePaths();
                h.appName.setText(entry.name);
                if (normalMode) {
                    // Normal mode loads each thumbnail by path, file id and file type, while safe
                    // mode loads by path alone.
                    if (path.size() > 0) {
                        ((ReloadableImageView) h.icon).loadImage(path.get(0),
                                entry.getFileIds().get(0),
                                getFileType(), done);
                    } else {
                        ((ReloadableImageView) h.icon).loadImage(null, 0L,
                                getFileType(), done);
                    }
                    if (path.size() > 1) {
                        ((ReloadableImageView) h.iconL).loadImage(path.get(1),
                                entry.getFileIds().get(1), getFileType(), done);
                    } else {
                        ((ReloadableImageView) h.iconL).loadImage(null, 0L,
                                getFileType(), done);
                    }
                } else {
                    ((ReloadableImageView) h.icon).loadSafeImage(
                            path.size() > 0 ? path.get(0) : null, done);
                    ((ReloadableImageView) h.iconL).loadSafeImage(
                            path.size() > 1 ? path.get(1) : null, done);
                }
                if (fileEditor.isItemSelected(position)) {
                    h.encrypted.setVisibility(View.VISIBLE);
                } else {
                    h.encrypted.setVisibility(View.GONE);
                }
            }

            @Override
            protected Object createHolder(View v) {
                return new ViewHolder(v);
            }

            @Override
            protected void bindView(int position, Object holder, boolean done) {
                // The adapter's flag is passed inverted, the same way ExploresSingleFolder passes
                // it.
                bindEntry(position, holder, !done);
            }

            @Override
            public int getCount() {
                return entryCount;
            }

        });
    }

    /**
     * Returns early once the editor is destroyed. Otherwise it takes the folder list from the
     * store that matches normalMode, passes the count to the editor, and shows either the grid or
     * the empty tips view.
     */
    private Runnable loadTask = new Runnable() {
        public void run() {
            if (fileEditor.isDestroyed()) {
                return;
            }
            loadingBar.setVisibility(View.GONE);
            entries = normalMode ? NormalApi.getInstance(getApplicationContext())
                    .getFolders() : SafeApi.getInstance(getApplicationContext()).getFolders(getFileType());
            entryCount = entries.size();
            fileEditor.selectItem(entryCount);
            fileEditor.showEditButton();
            // With no folders, the grid is hidden and the tips view is shown instead.
            if (entryCount == 0) {
                gridView.setVisibility(View.GONE);
                tipsTextView.setVisibility(View.VISIBLE);
            } else {
                tipsTextView.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                Utils.refreshListView(gridView);
            }
        }
    };

    protected void loadFolderEntries() {
        entryCount = 0;
        if (normalMode) {
            // Normal mode locks the layout and drops the addButton reference, so the null checks
            // in the edit-mode callbacks below skip it.
            lockableLayout.setLock(true);
            NormalApi.getInstance(this).load(getFileType(), loadTask);
            addButton = null;
        } else {
            // Safe mode shows the add button, labelled for videos or for pictures.
            addButton.setVisibility(View.VISIBLE);
            ((TextView) addButton).setText(videoMode ? R.string.video_add
                    : R.string.picture_add);
            SafeApi.getInstance(this).load(loadTask);
        }
    }

    boolean changed = false;

    /**
     * Records that the editor finished a change, so back press reports RESULT_OK.
     */
    @Override
    public void onFinished() {
        changed = true;
    }

    /**
     * Leaving edit mode restores the add button, if it is still referenced, and reloads the list.
     */
    @Override
    public void onEditModeExit() {
        if (addButton != null)
            addButton.setVisibility(View.VISIBLE);
        loadFolderEntries();
    }

    @Override
    public void onEditModeEnter() {
        if (addButton != null)
            addButton.setVisibility(View.GONE);
    }

    /**
     * Items are encrypted in normal mode and not in safe mode, matching the encrypt label chosen
     * in initViews.
     */
    @Override
    public boolean isEncrypting() {
        return normalMode ? true : false;
    }

    @Override
    public void onItemOpen(int position) {
        Log.e("chfq", "===============");
        // Passes the current flags and the clicked folder's position as "entry", which
        // ExploresSingleFolder reads as its folder index.
        startActivityForResult(
                new Intent(this, ExploresSingleFolder.class).putExtra("video",
                        videoMode).putExtra("normal", normalMode).putExtra("entry", position),
                1001);
    }

    @Override
    public byte getFileType() {
        // Returns 1 for video and 0 for photo; this value goes to both stores and to the thumbnail
        // loader.
        return videoMode ? (byte) 1 : (byte) 0;
    }

    @OnClick(R.id.add)
    public void onActionAdd() {
        // Request code 1001. Any result reloads through onActivityResultReceived.
        startActivityForResult(
                new Intent(this, ExploresFolder.class).putExtra("normal", true).putExtra(
                        "video", videoMode),
                1001);
    }

    /**
     * The editor handles the back press first, for example to leave edit mode. Only when it does
     * not consume the press does the activity finish, with RESULT_OK if anything changed.
     */
    public void onBackPressed() {
        if (fileEditor != null) {
            if (fileEditor.onBackPressed()) {
                return;
            }
        }
        if (changed) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    protected void onDestroy() {
        // fileEditor is null until initViews has run.
        if (fileEditor != null)
            fileEditor.release();
        super.onDestroy();
    }

    @Override
    public int getCurrentId() {
        return 0;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Redraws the grid each time the activity resumes.
        Utils.refreshListView(gridView);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same keys as the intent extras, so restoreState can read them back.
        outState.putBoolean("normal", normalMode);
        outState.putBoolean("video", videoMode);
    }

    @Override
    protected void readIntent(Intent intent) {
        normalMode = intent.getBooleanExtra("normal", false);
        videoMode = intent.getBooleanExtra("video", false);
    }

    @Override
    protected void onActivityResultReceived(int fromWhere, final int result, Intent data) {
        try {
            changed = true;
            loadFolderEntries();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        normalMode = savedInstanceState.getBoolean("normal");
        videoMode = savedInstanceState.getBoolean("video");
    }
}
