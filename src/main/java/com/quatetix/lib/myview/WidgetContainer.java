package com.quatetix.lib.myview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.quatetix.api.lib.Utils;

/**
 * Floating overlay window. It either passes touches to its children or consumes them itself for
 * tap and drag.
 */
public class WidgetContainer extends FrameLayout implements android.view.View.OnClickListener {
    boolean attached = false;
    boolean dragged = false;
    float downX;
    float downY;
    public IWidgetListener listener;
    boolean passThrough;
    int screenHeight;
    WindowManager windowManager;

    public interface IWidgetListener {
        boolean onBackPressed();

        boolean onMenuPressed();

        void onWidgetClicked();
    }

    WindowManager.LayoutParams layoutParams;

    public WidgetContainer(Context context, int gravity, int width, int height, boolean passThrough) {
        super(context);
        this.passThrough = passThrough;
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.gravity = gravity;
        // FLAG_NOT_FOCUSABLE = 0x8 -- the window does not take key input focus
        // FLAG_NOT_TOUCH_MODAL = 0x20 -- touches outside the window go to
        // the windows behind it
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // from API 26 overlays must use the application overlay type
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.format = PixelFormat.RGBA_8888;

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenHeight = Utils.getScreenSize(context).y;
        setOnClickListener(this);
    }

    /**
     * Add the widget to the window manager
     */
    public void attach() {
        // The flag prevents adding the view twice. It stays false if addView throws, so attach can
        // be retried.
        if (!attached && windowManager != null) {
            try {
                windowManager.addView(this, layoutParams);
                attached = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Remove the widget from the window manager
     */
    public void detach() {
        if (attached && windowManager != null) {
            try {
                // Cleared before removal, so a removal that throws still leaves the widget marked
                // detached.
                attached = false;
                windowManager.removeViewImmediate(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back and menu are consumed only when the listener returns true; otherwise normal
        // dispatch continues.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MENU:
                if (event.getAction() == KeyEvent.ACTION_UP) { // react only on key release
                    if (listener != null && listener.onMenuPressed())
                        return true;
                }
                break;
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_UP) { // react only on key release
                    if (listener != null && listener.onBackPressed())
                        return true;
                }
                break;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onWidgetClicked();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // Unless passing through, every touch is intercepted, so children never receive it and
        // onTouchEvent handles tap and drag.
        return !passThrough;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (passThrough) { // allow events to pass this widget
            return super.onTouchEvent(motionEvent);
        }

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = motionEvent.getRawX();
                downY = motionEvent.getRawY();
                dragged = false;
                return true;

            case MotionEvent.ACTION_UP:
                // A release after a drag is not a click and falls through to the default handling.
                if (!dragged && listener != null) { // simple click action
                    listener.onWidgetClicked();
                    return true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // check for minimum movement offset
                float diffX = motionEvent.getRawX() - downX;
                float diffY = motionEvent.getRawY() - downY;
                // Movement of at most 20 px on both axes still counts as a tap. Beyond that, the
                // widget is centred under the finger, with y measured up from the screen bottom.
                // With screenHeight 1920, rawY 1000 and height 100, y = 1920 - 1000 - 50 = 870.
                if (Math.abs(diffX) > 20 || Math.abs(diffY) > 20) {
                    dragged = true;
                    // The start point is reset, so the next 20 px threshold is measured from this
                    // position and the widget follows the finger in steps.
                    downX = motionEvent.getRawX();
                    downY = motionEvent.getRawY();
                    layoutParams.x = (int) downX - (this.getWidth() / 2);
                    layoutParams.y = screenHeight - (int) downY - (this.getHeight() / 2);
                    windowManager.updateViewLayout(this, layoutParams);
                }
                break;
        }

        return super.onTouchEvent(motionEvent);
    }

    public void setWidgetListener(IWidgetListener listener) {
        this.listener = listener;
    }
}
