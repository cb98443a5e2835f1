/*
 * A FrameLayout whose only addition hands the view tagged "overflow" to an OverflowCtrl.
 */
package com.quatetix.lock.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Root of a lock screen layout.
 */
public class MyFrameLayout extends FrameLayout {

    public MyFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOverflowCtrl(OverflowCtrl ctrl) {
        // Null when the layout has no such view, and the controller's listener then does nothing.
        ctrl.overflow = findViewWithTag("overflow");
    }
}
