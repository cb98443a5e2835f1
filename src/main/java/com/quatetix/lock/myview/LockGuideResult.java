/*
 * A result screen that shows a title and subtitle from XML attributes, a back button, and guide
 * rows for the other tasks. The layout is inflated when the view is attached. bind must be called
 * after that, since it looks up those children.
 */
package com.quatetix.lock.myview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.quatetix.lock.R;

public class LockGuideResult extends ConstraintLayout {
    /**
     * Each value comes from a styleable attribute in the constructor. The title defaults to
     * app_name, the subtitle to app_desc, and the type to 0.
     */
    private int titleRes;
    private int subtitleRes;
    private int guideType;

    public LockGuideResult(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Inflating only when the view has no children keeps detach and reattach from adding a
        // second copy of the layout.
        if (getChildCount() == 0) inflate(getContext(), R.layout.view_lock_guide_result, this);
    }

    public void bind(LockGuideContainer.IGuideItemCallback callback) {
        View backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // The back button reports type 0, which matches no guide type.
                    callback.onGuideItemClick(0);
                }
            }
        });

        TextView titleText = findViewById(R.id.title);
        titleText.setText(titleRes);

        TextView subtitleText = findViewById(R.id.subtitle);
        subtitleText.setText(subtitleRes);

        LockGuideContainer container = findViewById(R.id.guideContainer);
        // Items are added in a posted task. guideType is excluded, so the task just finished is
        // not offered again.
        container.post(new Runnable() {
            @Override
            public void run() {
                container.addGuideItems(guideType, callback);
            }
        });
    }

    public LockGuideResult(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The attributes are read by index within the styleable array: 2 is the title, 1 the
        // subtitle and 0 the guide type.
        TypedArray ta = context.obtainStyledAttributes(attrs,R.styleable.LockGuideResult);
        titleRes = ta.getResourceId(2, R.string.app_name);
        subtitleRes = ta.getResourceId(1, R.string.app_desc);
        guideType = ta.getInt(0, 0);
        ta.recycle();
    }
}
