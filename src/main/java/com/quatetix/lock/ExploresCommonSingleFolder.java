/*
 * Reuses the folder screen to list the file paths inside one SafeApi folder, chosen by the "entry"
 * index from the intent or saved state. It swaps in its own adapter and loadData, loading through
 * loadTask instead of refreshTask, and turns off multi-select, help and opening items. If fetching
 * the folder fails or the folder holds no files, loadTask sets RESULT_OK and finishes. The parent
 * screen's request 1000 handler then reloads.
 */
package com.quatetix.lock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quatetix.api.SafeApi;
import com.quatetix.api.lib.Utils;
import com.quatetix.api.lib.controller.CListViewAdaptor;
import com.quatetix.api.lib.controller.CListViewScroller;
import com.aurorasm.model.FolderEntry;

public class ExploresCommonSingleFolder extends ExploresCommonFolder {
    int entryIndex;
    FolderEntry folderEntry;

    @Override
    protected boolean showHelp() {
        return false;
    }

    @Override
    protected int getHomeIconRes() {
        return R.drawable.title_back;
    }

    @Override
    public boolean isMultiSelect() {
        return false;
    }

    @Override
    public int getCurrentId() {
        return entryIndex;
    }

    @Override
    public void onItemOpen(int position) {

    }

    @Override
    protected void initAdapter() {
        listView.setAdapter(new CListViewAdaptor(new CListViewScroller(listView),
                R.layout.list_item_dir) {

            @Override
            protected Object createHolder(View view) {
                return new ViewHolder(view);
            }

            @Override
            protected void bindView(int position, Object holder, boolean scroll) {
                ViewHolder vh = (ViewHolder) holder;
                vh.icon.setImageResource(R.drawable.ic_action_view_as_list);
                String path = folderEntry.getFileName(position);
                // Shows only the text after the last '/', so "/x/y/photo.jpg" becomes "photo.jpg".
                // A path with no '/' gives index -1 and shows in full.
                vh.appName.setText(path.substring(path.lastIndexOf('/') + 1));
                if (editor.isItemSelected(position)) {
                    vh.encrypted.setVisibility(View.VISIBLE);
                } else {
                    vh.encrypted.setVisibility(View.GONE);
                }
            }

            @Override
            public int getCount() {
                return entryCount;
            }
        });
    }

    @Override
    protected void loadData() {
        lockableLayout.setLock(true);
        // Dropping the add button reference makes the inherited edit-mode callbacks skip it.
        // Zeroing entryCount leaves the adapter with no rows until loadTask sets the new count.
        addButton = null;
        entryCount = 0;
        SafeApi.getInstance(this).load(loadTask);
    }

    private Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            listView.setVisibility(View.VISIBLE);
            try {
                folderEntry = SafeApi.getInstance(getApplicationContext())
                        .getFolder(2, entryIndex);

                entryCount = folderEntry.getFilePaths().size();
                // An empty folder closes this screen
                if (entryCount == 0) {
                    // Throwing sends the empty case down the same path as a failed lookup.
                    throw new RuntimeException();
                }
                ((TextView) findViewById(R.id.title)).setText(folderEntry.name);
                editor.showEditButton();
                editor.selectItem(entryCount);
            } catch (Exception e) {
                e.printStackTrace();
                setResult(RESULT_OK);
                ExploresCommonSingleFolder.this.finish();
                return;
            }
            Utils.refreshListView(listView);
            progressBar.setVisibility(View.GONE);
        }
    };


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under "entry", the same key that readIntent and restoreState read.
        outState.putInt("entry", entryIndex);
    }

    @Override
    protected void readIntent(Intent intent) {
        super.readIntent(intent);
        entryIndex = intent.getIntExtra("entry", 0);
    }

    @Override
    protected void restoreState(Bundle b) {
        super.restoreState(b);
        entryIndex = b.getInt("entry");
    }
}
