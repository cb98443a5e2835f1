/*
 * A collapsible section that lists cleanable items for one mode read from XML: modes 1 and 2
 * delete files and folders from disk, and mode 3 deletes MediaStore rows by path. addItem adds
 * rows and a running total. Tapping a row or the status icon toggles selection and changes that
 * total, and cleanSelected deletes the selected items. Every change to the total goes through
 * updateTotal, which reports the change (not the new sum) to the callback. Child views are found
 * in onAttachedToWindow, so the view must be attached before addItem, cleanSelected or any click
 * can work.
 */
package com.quatetix.lock.myview;

import android.content.Context;
import android.content.res.TypedArray;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quatetix.clean.CleanItem;
import com.quatetix.lock.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CleanContainer extends ConstraintLayout {
    /**
     * Stays 0 unless the XML sets it; only 1, 2 and 3 set a title and row icon and have a delete
     * action, so other values delete nothing.
     */
    private int mode = 0;
    private ConstraintLayout menuLayout;
    private TextView titleView;
    private TextView sizeView;
    private ImageView directIcon;
    private ImageView statusIcon;
    private RecyclerView cleanList;
    /**
     * The adapter reads this list directly, so every change to it or to an item's selected flag
     * needs a notifyDataSetChanged to show.
     */
    private List<CleanItem> items = new ArrayList<>();
    /**
     * Sum of every delta passed to updateTotal: sizes added by addItem and by selecting, minus
     * sizes deselected or cleaned.
     */
    private long totalSize = 0;
    private ICleanCallback callback = null;

    public void setCallback(ICleanCallback callback) {
        this.callback = callback;
    }

    public interface ICleanCallback {
        /**
         * Receives the signed change in bytes, for example -4096 when a 4096-byte item is
         * deselected, not the new total.
         */
        void onSizeChanged(long size);
    }

    public interface ICleanListener {
        void onItemCleaned(long size);

        void onCleanFinished();
    }

    class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.ViewHolder> {
        class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView iconView;
            public ImageView statusView;
            public TextView titleView;
            public TextView sizeView;

            public ViewHolder(View itemView) {
                super(itemView);
                iconView = itemView.findViewById(R.id.icon);
                statusView = itemView.findViewById(R.id.status);
                titleView = itemView.findViewById(R.id.title);
                sizeView = itemView.findViewById(R.id.size);
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            CleanItem item = items.get(position);

            holder.sizeView.setText(Formatter.formatFileSize(getContext(), item.size));
            holder.statusView.setSelected(item.selected);
            // In mode 0 the row keeps whatever icon the item layout gives it.
            if (mode == 3) {
                holder.iconView.setImageResource(R.drawable.ic_84); // apk
            } else if (mode == 2 || mode == 1) {
                holder.iconView.setImageResource(R.drawable.ic_82); // cache or residual files
            }
            holder.titleView.setText(item.name);

            // Selecting turns the header status icon on only if every item is now selected. With
            // three items and two selected, selecting the third turns it on. Any deselect turns it
            // off.
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!item.selected) {
                        item.selected = true;
                        updateTotal(item.size);
                        boolean isCheckAll = true;
                        for (CleanItem item : items) {
                            if (!item.selected) {
                                isCheckAll = false;
                                break;
                            }
                        }
                        statusIcon.setSelected(isCheckAll);
                    } else {
                        item.selected = false;
                        updateTotal(-1 * item.size);
                        statusIcon.setSelected(false);
                    }
                    holder.statusView.setSelected(item.selected);
                }
            });
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_clean_item, parent, false));
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }
    }

    public CleanContainer(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CleanContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray styles = context.obtainStyledAttributes(attrs, R.styleable.CleanContainer);
        // Reads the first attribute of the CleanContainer styleable and defaults to 0 when it is
        // absent.
        mode = styles.getInteger(0, 0);
        styles.recycle();
    }

    /**
     * A deselect of a 4 MB item with a 10 MB total passes ad = -4 MB: the total becomes 6 MB and
     * the callback gets -4 MB.
     */
    private void updateTotal(long ad) {
        totalSize += ad;
        sizeView.setText(Formatter.formatFileSize(getContext(), totalSize));
        if (callback != null)
            callback.onSizeChanged(ad);
    }

    /**
     * The first call creates the adapter and layout manager; later calls only refresh. The item's
     * size is added to the total whatever its selected flag says.
     */
    public synchronized void addItem(CleanItem clean) {
        items.add(clean);
        if (cleanList.getAdapter() == null) {
            CustomAdapter customAdapter = new CustomAdapter();
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
            cleanList.setLayoutManager(linearLayoutManager);
            cleanList.setAdapter(customAdapter);
        } else {
            cleanList.getAdapter().notifyDataSetChanged();
        }

        updateTotal(clean.size);
    }

    public void cleanSelected(ICleanListener listener) {
        // With nothing listed, onCleanFinished runs at once in this call instead of after the
        // delay below.
        if (items.size() <= 0) {
            if (listener != null)
                listener.onCleanFinished();
            return;
        }
        Iterator<CleanItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            CleanItem clean = iterator.next();
            if (!clean.selected)
                continue;
            // Stays -1 for any mode other than 1 to 3, so such items are never removed or
            // reported.
            int deleted = -1;
            if (mode == 1) {
                // deleteRecursive returns nothing, so modes 1 and 2 count the item as cleaned once
                // it returns.
                deleteRecursive(clean.path);
                deleted = 1;
            } else if (mode == 2) {
                deleteRecursive(clean.path);
                deleted = 1;
            } else if (mode == 3) {
                // Removes the MediaStore row whose DATA column equals the item path; the result is
                // the number of rows removed, so 0 keeps the item in the list.
                deleted = getContext().getContentResolver().delete(MediaStore.Files.getContentUri("external"), MediaStore.MediaColumns.DATA + " = ?", new String[]{
                        clean.path});
            }
            if (deleted > 0) {
                if (listener != null)
                    listener.onItemCleaned(clean.size);
                // Removing through the iterator keeps the loop over items valid; the total drops
                // the removed item's size.
                iterator.remove();
                updateTotal(-1 * clean.size);
                if (cleanList.getAdapter() != null) {
                    cleanList.getAdapter().notifyDataSetChanged();
                }
            }
        }
        // Runs on the view's handler 1500 ms after the loop, even if nothing was deleted.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onCleanFinished();
                }
            }
        }, 1500);
    }

    /**
     * Depth first: each child is handled before its parent directory is deleted. Only deleted
     * files also lose their MediaStore row; a directory's row is left alone. A path that does not
     * exist does nothing.
     */
    public void deleteRecursive(String fileOrDirectory) {
        File file = new File(fileOrDirectory);
        if (file.isDirectory()) {
            // the filter is only used to walk the children; each one is deleted in turn
            file.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    File temp = new File(dir, name);
                    deleteRecursive(temp.getAbsolutePath());  
                    // Returning false keeps the returned list empty; list is called only to reach
                    // every child through accept.
                    return false; 
                }
            });
            // Runs after the children are gone, because File.delete fails on a directory that
            // still has entries.
            file.delete();
        } else if (file.exists()) {
            file.delete();
            getContext().getContentResolver().delete(MediaStore.Files.getContentUri("external"), MediaStore.MediaColumns.DATA + " = ?", new String[]{
                    file.getAbsolutePath()});
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Child views exist only from here on; addItem, updateTotal and cleanSelected depend on
        // them. A later attach finds the same children.
        if (getChildCount() == 0) inflate(getContext(), R.layout.view_clean_container, this);

        menuLayout = findViewById(R.id.menu);
        titleView = findViewById(R.id.title);
        sizeView = findViewById(R.id.size);
        directIcon = findViewById(R.id.direct);
        statusIcon = findViewById(R.id.status);
        cleanList = findViewById(R.id.recyclerView);
        // Runs after the current layout pass, on every attach. It collapses the list and turns the
        // status icon on whatever the items' flags are, and it shows the current totalSize.
        post(new Runnable() {
            @Override
            public void run() {
                if (mode == 1) {
                    titleView.setText(R.string.uninstallResidual);
                } else if (mode == 2) {
                    titleView.setText(R.string.systemCache);
                } else if (mode == 3) {
                    titleView.setText(R.string.apks);
                }
                directIcon.setSelected(false);
                sizeView.setText(Formatter.formatFileSize(getContext(), totalSize));
                statusIcon.setSelected(true);
                cleanList.setVisibility(GONE);
            }
        });

        // directIcon's selected state tracks whether the list is expanded; each tap flips both.
        menuLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (directIcon.isSelected()) {
                    directIcon.setSelected(false);
                    cleanList.setVisibility(GONE);
                } else {
                    directIcon.setSelected(true);
                    cleanList.setVisibility(VISIBLE);
                }
            }
        });

        // Select-all toggle. Only items whose flag actually changes adjust the total, so nothing
        // is counted twice. With a selected 2 MB item and an unselected 3 MB item, select-all adds
        // only 3 MB.
        statusIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (statusIcon.isSelected()) {
                    // deselect all
                    for (CleanItem item : items) {
                        if (item.selected) {
                            item.selected = false;
                            updateTotal(-1 * item.size);
                        }
                    }
                    statusIcon.setSelected(false);
                } else {
                    // select all
                    for (CleanItem item : items) {
                        if (!item.selected) {
                            item.selected = true;
                            updateTotal(item.size);
                        }
                    }
                    statusIcon.setSelected(true);
                }
                if (cleanList.getAdapter() != null) {
                    cleanList.getAdapter().notifyDataSetChanged();
                }
            }
        });
    }
}
