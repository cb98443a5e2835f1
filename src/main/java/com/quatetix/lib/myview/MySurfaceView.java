package com.quatetix.lib.myview;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.core.content.ContextCompat;

import com.quatetix.api.IntruderApi;
import com.quatetix.lock.R;
import com.quatetix.lock.utiles.Pref;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * Surface view that opens a camera, previews into its own surface and saves one preview frame as a
 * photo. The camera is released after every attempt, whether it succeeds or fails.
 */
public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    Camera camera;
    private Context context;
    int soundId;
    SoundPool soundPool;

    public MySurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHolder(context);
    }

    public MySurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHolder(context);
    }

    private boolean hasPermissions() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Picks the tallest supported picture size whose aspect ratio is within 0.01 of the given
     * size's ratio. If none matches, it picks the tallest supported size overall. Returns null
     * only when the camera is null.
     */
    private Camera.Size getBestPictureSize(Camera mycam, Camera.Size previewSize) {
        List<Camera.Size> supportedPictureSize;
        Camera.Size bestSize = null;
        if (mycam == null) {
            return null;
        }

        supportedPictureSize = mycam.getParameters().getSupportedPictureSizes();
        // The 0x0 placeholder lets the loops compare heights without null checks. A height of 0
        // after the first loop means no size matched the ratio.
        bestSize = mycam.new Size(0, 0);
        double previewRatio = ((double) previewSize.width / previewSize.height);
        for (Camera.Size ssize : supportedPictureSize) {
            double ratio = ((double) ssize.width / ssize.height);
            if ((Math.abs(ratio - previewRatio)) > 0.01f) {
                continue;
            }
            if (ssize.height > bestSize.height) {
                bestSize = ssize;
            }
        }

        if (bestSize.height == 0) {
            for (Camera.Size ssize : supportedPictureSize) {
                if (ssize.height > bestSize.height) {
                    bestSize = ssize;
                }
            }
        }
        return bestSize;
    }

    private void initHolder(Context context) {
        getHolder().addCallback(this);
        this.context = context;
    }

    /**
     * The source is recycled, so callers must not use it afterwards.
     */
    public static Bitmap rotateBitmap(Bitmap source, int angle) {
        int width = source.getWidth();
        int height = source.getHeight();
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap rotatedBitmap = Bitmap.createBitmap(source, 0, 0, width, height, matrix, true);
        source.recycle();
        return rotatedBitmap;
    }

    public void captureIntruder(final String fileName) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Runs off the calling thread. Nothing is captured when a permission is missing,
                // the intruder setting is off, or the camera fails to open.
                if (hasPermissions() && openCamera()) {
                    takePictureAndSave(fileName);
                }
            }
        }).start();
    }

    /**
     * Prefers 4:3 sizes (width/height within 0.01 of 4/3) whose height is closest to the requested
     * height; the width argument is not used. Otherwise it takes the closest height of any ratio.
     * For height 320, 640x480 (distance 160) beats 1280x960 (distance 640).
     */
    protected Camera.Size chooseOptimalSize(List<Camera.Size> list, int width, int height) {
        Camera.Size optimalSize = null;
        if (list == null) {
            return null;
        }
        double min = Double.MAX_VALUE;
        double minHeight = min;
        double final_ratio = 1.3333333333333333d;
        for (int i = 0; i < list.size(); i++) {
            Camera.Size size = list.get(i);
            double ratio = ((double) size.width) / ((double) size.height);
            if (Math.abs(ratio - final_ratio) <= 0.01d && Math.abs(((double) size.height) - ((double) height)) < minHeight) {
                optimalSize = size;
                minHeight = Math.abs(((double) size.height) - ((double) height));
            }
        }

        if (optimalSize == null) {
            for (int i = 0; i < list.size(); i++) {
                Camera.Size size = list.get(i);
                if (Math.abs(((double) size.height) - ((double) height)) < min) {
                    optimalSize = size;
                    min = Math.abs(((double) size.height) - ((double) height));
                }
            }
        }
        return optimalSize;
    }

    /**
     * Called from the frame worker thread, the error path and surfaceDestroyed, hence
     * synchronized. Nulling the field makes repeated calls harmless.
     */
    public synchronized void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    boolean openCamera() {
        // Returning false here keeps captureIntruder from touching the camera at all.
        if (!Pref.isPhotoCaptureEnabled()) return false;

        try {
            // open the front camera when there is more than one
            if (Camera.getNumberOfCameras() > 1) {
                camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
            } else {
                camera = Camera.open();
            }
            return true;
        } catch (Exception | Error e) {
            e.printStackTrace();
            return false;
        }
    }

    void takePictureAndSave(final String fileName) {
        try {
            final Camera.Parameters params = camera.getParameters();
            // First the 4:3 size nearest height 320, then the tallest supported size with that
            // same ratio.
            Camera.Size ssize = chooseOptimalSize(params.getSupportedPictureSizes(), 240, 320);
            ssize = getBestPictureSize(camera, ssize);
            params.setPictureSize(ssize.width, ssize.height);

            camera.setParameters(params);
            // Needs this view's surface. If it does not exist yet the call throws and the camera
            // is released below.
            camera.setPreviewDisplay(this.getHolder());
            camera.startPreview();

            // The frame is grabbed one second after preview starts, not from the first preview
            // frames. getHandler() is null while the view is detached, which lands in the catch
            // below.
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The camera may have been released during the delay. It is read once so a
                    // concurrent release cannot null it between the check and the use.
                    Camera openedCamera = camera;
                    if (openedCamera == null) {
                        return;
                    }
                    openedCamera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                        @Override
                        public void onPreviewFrame(final byte[] data, final Camera camera) {
                            // Conversion and saving run on their own thread, keeping the preview
                            // callback thread free.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (soundPool != null) {
                                            soundPool.play(soundId, 1, 1, 1, 0, 1f);
                                        }
                                        Camera.Parameters previewParams = camera.getParameters();
                                        int w = previewParams.getPreviewSize().width;
                                        int h = previewParams.getPreviewSize().height;
                                        // Preview frames are raw YUV in the preview format. They
                                        // are compressed to JPEG at quality 100 and decoded again
                                        // to obtain a Bitmap.
                                        YuvImage yuvImage = new YuvImage(data, previewParams.getPreviewFormat(), w, h, null);
                                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                                        yuvImage.compressToJpeg(new Rect(0, 0, w, h), 100, out);
                                        byte[] imageBytes = out.toByteArray();

                                        Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                                        // Rotated 90 degrees counterclockwise; rotateBitmap
                                        // recycles the unrotated bitmap.
                                        bitmap = rotateBitmap(bitmap, -90);
                                        if (IntruderApi.saveIntruderPhoto(bitmap, fileName)) {
                                            Log.e("chfq", "=====addIntruder=====");
                                            Pref.setHasNewIntruder(true);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        // The camera is released whether saving succeeded or
                                        // failed.
                                        releaseCamera();
                                    }
                                }
                            }).start();
                        }
                    });
                }
            }, 1000);
        } catch (Exception | Error e) {
            e.printStackTrace();
            releaseCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The shutter sound is loaded once per surface lifetime. surfaceDestroyed unloads it and
        // nulls the pool, so the next surface loads it again.
        if (soundPool == null) {
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
            soundId = soundPool.load(getContext(), R.raw.shutter, 0);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            if (soundPool != null) {
                soundPool.unload(soundId);
                soundPool.release();
                soundPool = null;
            }
            releaseCamera();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }
}
