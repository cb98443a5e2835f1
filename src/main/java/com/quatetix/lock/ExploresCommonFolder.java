/*
 * Shows the folder entries held by SafeApi and lets the user open, edit or add to them, while a
 * VFileEditor drives selection and edit mode. loadData passes refreshTask to SafeApi.load.
 * refreshTask then reads getFolders(2), stores the entries and their count, resets the editor and
 * swaps between the list and the tips view. Opening an entry starts ExploresCommonSingleFolder and
 * adding starts ExploreCommonFiles, both under request code 1000, and that result triggers a
 * reload. ExploresCommonSingleFolder overrides initAdapter and loadData to reuse this screen.
 */
package com.quatetix.lock;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quatetix.api.SafeApi;
import com.quatetix.api.lib.Utils;
import com.quatetix.api.lib.controller.CListViewAdaptor;
import com.quatetix.api.lib.controller.CListViewScroller;
import com.quatetix.lock.myview.Help;
import com.quatetix.lock.myview.VFileEditor;
import com.aurorasm.model.FolderEntry;

import java.util.List;

public class ExploresCommonFolder extends AbsActivity implements VFileEditor.IFileEditorTarget {

    VFileEditor editor;

    @BindView(R.id.progressBar)
    View progressBar;

    @BindView(R.id.add)
    View addButton;

    @BindView(R.id.abs_list)
    ListView listView;
    @BindView(R.id.tips)
    View tips;

    @BindView(R.id.title)
    TextView title;

    List<FolderEntry> entries;
    /**
     * Kept apart from entries and used as the adapter count; the subclass sets it to a file count
     * instead.
     */
    int entryCount;
    boolean changed;

    @Override
    protected boolean showHelp() {
        Help.bindHelpMenu(shareBar, helpScrollView,
                R.drawable.ic_action_new, 1, R.string.help_add_file,
                R.drawable.ic_menu_edit, 1, R.string.help_edit_mode,
                R.drawable.ic_action_select_all, 1, R.string.help_select_all_files,
                R.drawable.ic_action_not_secure, 1, R.string.help_unlock_file
        );
        return true;
    }

    @Override
    public void initViews() {
        setContentView(R.layout.mat_list_v_nor);
        ButterKnife.bind(this);
        setupTitle(R.string.hide_file, R.drawable.title_back);

        ((TextView) findViewById(R.id.encrypt)).setText(R.string.picture_video_delete);

        llCrossGroup = (LinearLayout)findViewById(R.id.ll_cross_group);
        editor = new VFileEditor(lockableLayout, this);
        initAdapter();
        loadData();
        initNativeLib("lockfile_native");
    }

    @Override
    public int getCurrentId() {
        return 0;
    }

    @Override
    public boolean isEncrypting() {
        return false;
    }

    protected void initAdapter() {
        listView.setAdapter(new CListViewAdaptor(new CListViewScroller(listView), R.layout.list_item_dir) {

            @Override
            protected Object createHolder(View view) {
                return new ViewHolder(view);
            }

            @Override
            protected void bindView(int position, Object holder, boolean scroll) {
                // Skips binding when the count runs ahead of entries, so a count set without a
                // matching list cannot index past its end.
                if (position >= entries.size()) {
                    return;
                }
                FolderEntry entry = entries.get(position);
                ViewHolder vh = (ViewHolder) holder;
                vh.icon.setImageResource(R.drawable.ic_action_collection);
                vh.appName.setText(entry.name);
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

    /**
     * Shows the add button and hands refreshTask to SafeApi.load. onFinished and a request 1000
     * result both come back through here.
     */
    protected void loadData() {
        addButton.setVisibility(View.VISIBLE);
        SafeApi.getInstance(this).load(refreshTask);
    }

    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Returns early once the editor reports it is destroyed, leaving the views untouched.
            if (editor.isDestroyed()) {
                return;
            }
            entries = SafeApi.getInstance(getApplicationContext()).getFolders(2);
            entryCount = entries.size();
            editor.selectItem(entryCount);
            editor.showEditButton();

            if (entryCount == 0) {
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


    @Override
    public byte getFileType() {
        return 2;
    }

    /**
     * Marks the screen as changed so that back returns RESULT_OK, then reloads.
     */
    @Override
    public void onFinished() {
        changed = true;
        loadData();
    }

    @Override
    public boolean isMultiSelect() {
        return true;
    }

    /**
     * The null checks matter because ExploresCommonSingleFolder clears addButton in its loadData.
     */
    @Override
    public void onEditModeExit() {
        if (addButton != null) {
            addButton.setVisibility(View.VISIBLE);
        }
        Utils.refreshListView(listView);
    }

    @Override
    public void onEditModeEnter() {
        if (addButton != null) {
            addButton.setVisibility(View.GONE);
        }
    }

    /**
     * Passes the tapped position as the "entry" extra, which the single-folder screen uses as its
     * folder index.
     */
    @Override
    public void onItemOpen(int position) {
        startActivityForResult(new Intent(this, ExploresCommonSingleFolder.class)
                        .putExtra("entry", position),
                1000);
    }

    @Override
    public boolean hasDeleteButton() {
        return false;
    }

    @OnClick(R.id.add)
    public void onAdd() {
        startActivityForResult(new Intent(this, ExploreCommonFiles.class).putExtra("normal", true),
                1000);
    }

    /**
     * There is no directory climbing here: once the editor declines back, the screen finishes,
     * with RESULT_OK if anything changed.
     */
    @Override
    public void onBackPressed() {
        if (editor != null && editor.onBackPressed()) {
            return;
        }
        if (changed) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (editor != null) {
            editor.release();
        }
        super.onDestroy();
    }

    /**
     * Only request code 1000, which both launches from this screen use, reloads the list; the
     * result code is not checked.
     */
    @Override
    protected void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1000) {
            loadData();
        }
    }

    private LinearLayout llCrossGroup;

    private void initNativeLib(String soName) {

    }
}
