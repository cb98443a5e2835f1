/*
 * Shows cleaning progress: startSpinning and stopSpinning spin two icons, and a text shows the
 * running sum of sizes passed to addSize. The icons and text are found in onAttachedToWindow, so
 * startSpinning and addSize need the view to be attached first.
 */
package com.quatetix.lock.myview;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.quatetix.lock.R;

public class CleanView extends ConstraintLayout {
    private ImageView firstIcon;
    private ImageView secondIcon;
    private TextView progressView;
    /**
     * Bytes summed over all addSize calls. Nothing in this class resets it, and it survives detach
     * and reattach.
     */
    private long cleanedSize = 0;
    private AnimatorSet spinAnimator;

    public CleanView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CleanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Inflated on the first attach only; a later attach finds the same children.
        if (getChildCount() == 0) inflate(getContext(), R.layout.view_clean, this);

        firstIcon = findViewById(R.id.temp1);
        secondIcon = findViewById(R.id.temp2);
        progressView = findViewById(R.id.progress);
    }

    /**
     * Both icons turn 360° every 500 ms at a constant speed until stopSpinning. Each call stops the
     * set running before and builds a new one.
     */
    public void startSpinning() {
        stopSpinning();
        ObjectAnimator o1 = ObjectAnimator.ofFloat(firstIcon, ROTATION, 0, 360);
        ObjectAnimator o2 = ObjectAnimator.ofFloat(secondIcon, ROTATION, 0, 360);
        o1.setRepeatMode(ValueAnimator.RESTART);
        o1.setRepeatCount(ValueAnimator.INFINITE);
        o2.setRepeatMode(ValueAnimator.RESTART);
        o2.setRepeatCount(ValueAnimator.INFINITE);

        spinAnimator = new AnimatorSet();
        spinAnimator.playTogether(o1, o2);
        spinAnimator.setDuration(500);
        spinAnimator.setInterpolator(new LinearInterpolator());
        spinAnimator.start();
    }

    /**
     * Cancels only a running set, but clears the field either way, so the next startSpinning
     * always builds a fresh set.
     */
    public void stopSpinning() {
        if (spinAnimator != null && spinAnimator.isRunning()) {
            spinAnimator.cancel();
        }
        spinAnimator = null;
    }


    /**
     * After addSize(1024) twice, cleanedSize is 2048 and the text shows 2048 bytes in Formatter's
     * file-size format.
     */
    public void addSize(long size) {
        cleanedSize += size;
        progressView.setText(Formatter.formatFileSize(getContext(), cleanedSize));
    }
}
