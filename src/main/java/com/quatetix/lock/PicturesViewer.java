/*
 * Shows one folder, chosen by index from NormalApi or SafeApi, in a ViewPager with one ImageView
 * per page, each decoded on the main thread at screen size. The mode and indexes come from the
 * intent or, after recreation, from the saved state, where the current page replaces the starting
 * one. The title follows the page shown, and onAction hides or restores the file on that page
 * through HandleFilesService.
 */
package com.quatetix.lock;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.aurorasm.model.FolderEntry;
import com.quatetix.api.MediaCore;
import com.quatetix.api.NormalApi;
import com.quatetix.api.SafeApi;
import com.quatetix.api.lib.io.ImageMaster;

import java.io.File;

import butterknife.ButterKnife;

/**
 * Pages through one folder's pictures, from the gallery ("normal") or the vault, where a picture is shown
 * from its vault copy. The action hides a gallery picture or restores a hidden one, then returns so the
 * folder list reloads.
 */
public class PicturesViewer extends AbsActivity {
    LinearLayout bottomAB;
    FrameLayout topAB;
    ViewPager pager;
    TextView title;

    /**
     * True for the gallery, false for the vault.
     */
    boolean normalMode;
    /**
     * The folder's index in the API's list, fixed for the screen's life.
     */
    int entryIndex;
    int fileIndex;
    FolderEntry folder;

    /**
     * The vault file type passed to SafeApi; this screen passes 0, and a subclass can return
     * another.
     */
    protected int getFileType() {
        return 0;
    }

    @Override
    protected void readIntent(Intent intent) {
        normalMode = intent.getBooleanExtra("normal", false);
        entryIndex = intent.getIntExtra("entry", 0);
        fileIndex = intent.getIntExtra("file", 0);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        normalMode = savedInstanceState.getBoolean("normal");
        entryIndex = savedInstanceState.getInt("entry");
        fileIndex = savedInstanceState.getInt("file");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("normal", normalMode);
        outState.putInt("entry", entryIndex);
        // Saves the page now shown, not the starting one, so recreation returns to it.
        outState.putInt("file", pager.getCurrentItem());
    }

    @Override
    public void initViews() {
        setContentView(R.layout.viewer);
        ButterKnife.bind(this);
        // Looked up again on every creation, so the saved indexes must still match the API's
        // folder lists.
        folder = normalMode ? NormalApi.getInstance(this).getFolder(entryIndex)
                : SafeApi.getInstance(this).getFolder(getFileType(), entryIndex);
        ((TextView) findViewById(R.id.encrypt)).setText(normalMode ? R.string.picture_video_add : R.string.picture_video_delete);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Reads the live count, so the page count follows the folder.
                return folder.getFileCount();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's object is the ImageView itself.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(PicturesViewer.this);
                // Decoded synchronously when the pager builds the page; a null bitmap leaves the
                // page empty.
                image.setImageBitmap(loadPicture(position));
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onFileShown(position);
            }
        });
        // The title is also set directly, so the first page gets its title even if no page change
        // is reported.
        pager.setCurrentItem(fileIndex, false);
        onFileShown(fileIndex);
    }

    /** The file to show: the gallery file itself, or the decrypted preview of a hidden one. */
    String viewablePath(int position) {
        String path = folder.getFileName(position);
        // In the vault the stored path only names the file; the picture shown is the file
        // MediaCore.getPreview returns, or nothing when it returns null.
        return normalMode ? path : MediaCore.getPreview(path, false);
    }

    private Bitmap loadPicture(int position) {
        String path = viewablePath(position);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The sample fits the screen. A 4000x3000 photo on a 1080x1920 screen decodes at sample 2
        // to 2000x1500, since halving again gives 1000x750, under both sides.
        return path == null ? null : ImageMaster.loadBitmap(path, metrics.widthPixels, metrics.heightPixels);
    }

    void onFileShown(int position) {
        // The null check covers layouts without a title; the bounds check skips positions past the
        // folder's end.
        if (title != null && position < folder.getFileCount()) {
            title.setText(new File(folder.getFileName(position)).getName());
        }
    }

    public void onAction() {
        int position = pager.getCurrentItem();
        String path = folder.getFileName(position);
        // 0 when the folder has no id for this file.
        long id = folder.getFileId(position);
        // Gallery files are hidden and vault files restored; both calls get the folder, path and
        // id.
        boolean done = normalMode ? HandleFilesService.hideFile(folder, path, id)
                : HandleFilesService.unhideFile(folder, path, id);
        // On failure the screen stays open with no result set.
        if (done) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
