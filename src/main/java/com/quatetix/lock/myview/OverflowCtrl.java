/*
 * Holds the overflow view that MyFrameLayout assigns and one click listener that hides it; with no
 * overflow view the listener does nothing.
 */
package com.quatetix.lock.myview;

import android.view.View;

/**
 * The lock screen's overflow menu (a view tagged "overflow" in the lock layout, if it has one): a tap
 * anywhere else on the layout closes it.
 */
public class OverflowCtrl {
    View overflow;

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (overflow != null) {
                overflow.setVisibility(View.GONE);
            }
        }
    };
}
