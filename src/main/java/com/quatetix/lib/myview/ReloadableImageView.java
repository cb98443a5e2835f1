package com.quatetix.lib.myview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.quatetix.api.lib.BaseApp;
import com.quatetix.api.lib.io.ImageMaster;
import com.quatetix.api.lib.io.LoadIconFromApp;
import com.quatetix.api.lib.io.LoadNormalThumbnail;
import com.quatetix.api.lib.io.LoadSafeThumbnail;

import com.quatetix.lock.R;

/**
 * An ImageView that can load an image for a file or an app icon.
 * If no image is available yet, it can request one to be loaded
 * asynchronously and updates itself once it arrives.
 */
public class ReloadableImageView extends ImageView implements LoadIconFromApp.LoadingNotifiable {
    Animation fadeAnimation;
    int fileType;
    long id;
    String url;

    public ReloadableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimation();
    }


    private void initAnimation() {
        fadeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.abc_fade_in);
    }

    /**
     * Loaders may call this off the main thread, so the view is updated by posting to the main
     * thread.
     */
    @Override
    public void onImageLoaded(final Bitmap img) {
        BaseApp.postToMainThread(new Runnable() {
            @Override
            public void run() {
                // this check prevents clearing the ImageView
                if (img != null && !img.isRecycled()) {
                    setImageBitmap(img);
                }

                // The fade runs even when the image was null or recycled and nothing was set.
                startAnimation(fadeAnimation);
            }
        });
    }

    @Override
    public int getFileType() {
        return fileType;
    }

    @Override
    public long getIdLong() {
        return id;
    }

    /**
     * Fixed size reported for the requested image, regardless of this view's actual size.
     */
    @Override
    public Point getSize() {
        return new Point(114, 96);
    }

    @Override
    public String getUrl() {
        return url;
    }

    public ReloadableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAnimation();
    }

    /**
     * Try to load current image
     *
     * @param file      image file path
     * @param id        image id (used for thumbnail request)
     * @param type      image file type (used for thumbnail request)
     * @param callRetry should request a thumbnail when no image is available
     */
    public void loadImage(String file, long id, int type, boolean callRetry) {
        // id and type are stored before the null check, so they stay set even when the image is
        // cleared.
        this.id = id;
        this.fileType = type;
        this.url = file;
        if (file == null) {
            // no file: clear the image
            setImageDrawable(null);
            return;
        }

        Bitmap bm = ImageMaster.getImage(file);
        setImageBitmap(bm);
        // if requested, ask the thumbnail to be generated in an async thread
        if (bm == null && callRetry) {
            // The queue receives this view, whose getters expose the file, id and type stored
            // above.
            LoadNormalThumbnail.getInstance().enqueue(this);
        }
    }

    public void loadAppIcon(String pkg, boolean callRetry) {
        // The two placeholder names map to system packages only for url. The cache lookup below
        // still uses pkg itself.
        if (pkg.equals("pkg.temp.in_coming_call")) {
            url = "com.android.phone";
        } else if (pkg.equals("pkg.temp.recent_apps")) {
            url = "com.android.systemui";
        } else {
            url = pkg;
        }
        Bitmap bm = ImageMaster.getImage(pkg);
        setImageBitmap(bm);
        if (bm == null && callRetry) {
            LoadIconFromApp.getInstance().enqueue(this);
        }
    }

    public void loadSafeImage(String file, boolean callRetry) {
        // id and fileType are not updated here and keep values from any earlier loadImage call.
        this.url = file;
        if (file == null) {
            // no file: clear the image
            setImageDrawable(null);
            return;
        }

        Bitmap bm = ImageMaster.getImage(file);
        setImageBitmap(bm);
        // if requested, ask the thumbnail to be generated in an async thread
        if (bm == null && callRetry) {
            LoadSafeThumbnail.getInstance().enqueue(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing errors, such as a recycled bitmap, are printed instead of propagating out of the
        // draw pass.
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
