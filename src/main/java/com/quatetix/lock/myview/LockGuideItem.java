/*
 * One guide row. bind stores the GuideItem and callback, then posts clickTask so that view lookups
 * and text setting run on a later main-thread pass. clickTask fills the icon, title and action
 * text. Clicking the action first notifies the callback, then starts the activity for the item's
 * type.
 */
package com.quatetix.lock.myview;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.quatetix.lock.CleanActivity;
import com.quatetix.lock.CoolingActivity;
import com.quatetix.lock.R;
import com.quatetix.lock.RAMActivity;

public class LockGuideItem extends ConstraintLayout {
    /**
     * Stays null until bind is called; clickTask reads it, so the task must only run after bind.
     */
    private GuideItem item;

    public LockGuideItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public void bind(GuideItem item, LockGuideContainer.IGuideItemCallback callback) {
        this.item = item;

        this.callback = callback;

        // Posting defers setup until the current message finishes, after the inflated children are
        // in place.
        post(this.clickTask);
    }

    private LockGuideContainer.IGuideItemCallback callback = null;

    private Runnable clickTask = new Runnable() {
        @Override
        public void run() {
            // Missing child views are skipped. Any other failure is printed rather than thrown,
            // leaving the row partly filled.
            try {
                ImageView iconView = LockGuideItem.this.findViewById(R.id.icon);
                TextView titleView = LockGuideItem.this.findViewById(R.id.title);
                TextView actionView = LockGuideItem.this.findViewById(R.id.action);
                if (iconView != null)
                    iconView.setImageResource(item.iconRes);
                if (titleView != null)
                    titleView.setText(item.titleRes);
                if (actionView != null) {
                    actionView.setText(item.actionRes);
                    actionView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The callback runs before the launch, so the host can react even when
                            // the type matches no screen. Type 1 opens RAMActivity, 2 opens
                            // CoolingActivity, 3 opens CleanActivity, and any other type starts
                            // nothing.
                            if (callback != null) {
                                callback.onGuideItemClick(item.type);
                            }
                            if (item.type == 1){
                                LockGuideItem.this.getContext().startActivity(new Intent(LockGuideItem.this.getContext(), RAMActivity.class));
                            }
                            if (item.type == 2){
                                LockGuideItem.this.getContext().startActivity(new Intent(LockGuideItem.this.getContext(), CoolingActivity.class));
                            }
                            if (item.type == 3){
                                LockGuideItem.this.getContext().startActivity(new Intent(LockGuideItem.this.getContext(), CleanActivity.class));
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public LockGuideItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
