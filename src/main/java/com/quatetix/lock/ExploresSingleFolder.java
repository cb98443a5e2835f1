/*
 * Shows the files of one folder, chosen by the "entry" index, and reuses ExploresFolder's flags,
 * editor and lifecycle. It replaces the adapter, the load and the item open. loadFolderEntries
 * loads through the store matching normalMode, and singleLoadTask then looks up the folder by
 * entryIndex and sets entryCount to its file count. An empty or failed folder ends the activity
 * with RESULT_OK so the caller reloads. Opening a file starts the video or picture viewer.
 */
package com.quatetix.lock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quatetix.api.NormalApi;
import com.quatetix.api.SafeApi;
import com.quatetix.api.lib.Utils;
import com.quatetix.api.lib.controller.CListViewAdaptor;
import com.quatetix.api.lib.controller.CListViewScroller;
import com.quatetix.lib.myview.ReloadableImageView;
import com.aurorasm.model.FolderEntry;

import java.util.ArrayList;

public class ExploresSingleFolder extends ExploresFolder {

    /**
     * Comes from the "entry" extra, defaulting to 0, or from saved state.
     */
    int entryIndex;
    FolderEntry folder;

    @Override
    protected void setupAdapter() {
        gridView.setAdapter(new CListViewAdaptor(new CListViewScroller(
                gridView), R.layout.grid_item_file) {

            @Override
            protected Object createHolder(View v) {
                return new ViewHolder(v);
            }

            @Override
            protected void bindView(int position, Object holder,
                                    final boolean flinging) {
                ViewHolder h = (ViewHolder) holder;

                // One cell per file path; positions past the end of the list are skipped.
                ArrayList<String> paths = folder.getFilePaths();
                if (position >= paths.size()) {
                    return;
                }

                if (normalMode) {
                    // The literal type matches getFileType: 0 for photos and 1 for videos.
                    if (getFileType() == 0) {
                        ((ReloadableImageView) h.icon).loadImage(
                                paths.get(position), folder.getFileIds().get(position),
                                0, !flinging);
                    } else {
                        ((ReloadableImageView) h.icon).loadImage(
                                paths.get(position), folder.getFileIds().get(position),
                                1, !flinging);
                    }
                } else {
                    ((ReloadableImageView) h.icon).loadSafeImage(paths.get(position),
                            !flinging);
                }

                if (fileEditor.isItemSelected(position)) {
                    h.encrypted.setVisibility(View.VISIBLE);
                } else {
                    h.encrypted.setVisibility(View.GONE);
                }
            }

            @Override
            public int getCount() {
                return entryCount;
            }

        });
    }

    private Runnable singleLoadTask = new Runnable() {
        @Override
        public void run() {
            if (fileEditor.isDestroyed()) {
                return;
            }
            loadingBar.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            // Any exception, including the one thrown for an empty folder, sets RESULT_OK and
            // finishes, so ExploresFolder reloads its list.
            try {
                folder = normalMode ? NormalApi.getInstance(getApplicationContext())
                        .getFolder(entryIndex) : SafeApi.getInstance(getApplicationContext()).getFolder(getFileType(), entryIndex);
                entryCount = folder.getFilePaths().size();
                if (entryCount == 0) {
                    throw new RuntimeException();
                }
                fileEditor.selectItem(entryCount);
                fileEditor.showEditButton();

                ((TextView) findViewById(R.id.title))
                        .setText(folder.name);
            } catch (Exception e) {
                e.printStackTrace();
                setResult(RESULT_OK);
                finish();
                return;
            }
            Utils.refreshListView(gridView);
        }

    };

    @Override
    protected void loadFolderEntries() {
        // Always locks the layout and drops the add button, so this screen never offers adding.
        lockableLayout.setLock(true);
        addButton = null;
        entryCount = 0;
        if (normalMode) {
            NormalApi.getInstance(this).resetMediaType();
            NormalApi.getInstance(this).load(getFileType(), singleLoadTask);
        } else {
            SafeApi.getInstance(this).load(singleLoadTask);
        }
    }

    @Override
    public int getCurrentId() {
        return entryIndex;
    }

    @Override
    public void onItemOpen(int file) {
        // Passes the folder index, the file position, and that file's name and id to the viewer.
        // Request code 1001 makes the parent's handling reload the folder on return.
        startActivityForResult(
                new Intent(this, videoMode ? VideoesViewer.class
                        : PicturesViewer.class)
                        .putExtra("normal", normalMode)
                        .putExtra("entry", entryIndex).putExtra("file", file)
                        .putExtra("name", folder.getFileName(file))
                        .putExtra("id", folder.getFileId(file)),
                1001);
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("entry", entryIndex);
    }

    protected void readIntent(Intent intent) {
        // The parent reads the mode flags before the folder index is read.
        super.readIntent(intent);
        entryIndex = intent.getIntExtra("entry", 0);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        // Also restores the folder index saved in onSaveInstanceState.
        entryIndex = savedInstanceState.getInt("entry");
    }

    @Override
    protected int getHomeIconRes() {
        return R.drawable.title_back;
    }

    @Override
    protected boolean showHelp() {
        return false;
    }

    /**
     * This view allows only single selection, unlike the folder grid.
     */
    @Override
    public boolean isMultiSelect() {
        return false;
    }

}
