/*
 * A ConstraintLayout overlay that plays a one-shot intro animation and then removes itself from
 * its parent. Its children are inflated on attach. startReveal runs a circular reveal on the
 * background view from its centre, then hides the background and fades the whole overlay out
 * before detaching it. setIcon and startReveal both depend on the fields filled in
 * onAttachedToWindow.
 */
package com.quatetix.lock.myview;

import android.animation.Animator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.quatetix.lock.R;

public class PreLockAnimation extends ConstraintLayout {

    private View backgroundView;
    private ImageView iconView;
    private ImageView resultView;

    public PreLockAnimation(Context context) {
        super(context);
    }

    public PreLockAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreLockAnimation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The child views and fields exist only after attach. setIcon does nothing before that,
        // and startReveal needs the view attached. A later attach finds the same children.
        if (getChildCount() == 0) View.inflate(getContext(), R.layout.view_pre_lock, this);
        backgroundView = findViewById(R.id.bg);
        iconView = findViewById(R.id.icon);
        resultView = findViewById(R.id.result);
    }


    /**
     * Does nothing if the icon is null or if the view has not been attached yet, since iconView is
     * still null then.
     */
    public void setIcon(Drawable icon) {
        if (icon != null && iconView!= null) {
            iconView.setImageDrawable(icon);
        }
    }

    public void startReveal() {
        // Posting defers the work to the UI thread's queue, so the sizes read below come after the
        // view has been laid out instead of being zero.
        backgroundView.post(new Runnable() {
            @Override
            public void run() {
                int cx = backgroundView.getWidth() / 2;
                int cy = backgroundView.getHeight() / 2;
                // For a 400x800 background with a result view 120 wide, the centre is (200, 400)
                // and the radius runs from 800 to 120. The circle shrinks whenever the result view
                // is narrower than the background is tall.
                float startRadius = backgroundView.getHeight();
                int endRadius = resultView.getWidth();
                Animator anim = ViewAnimationUtils.createCircularReveal(backgroundView, cx, cy, startRadius, endRadius);
                // One second with a DecelerateInterpolator of factor 0.5, which eases out more
                // gently than the default factor of 1.
                anim.setDuration(1000);
                anim.setInterpolator(new DecelerateInterpolator(0.5f));
                anim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The background is hidden before the fade, so it does not reappear at
                        // full size once the reveal ends.
                        backgroundView.setVisibility(GONE);
                        fadeOut();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                anim.start();
            }
        });
    }

    /**
     * Fades to transparent over 300 ms after a 500 ms delay, about 800 ms after the reveal ends.
     * The end action casts the parent to ViewGroup and removes this view, so it needs a ViewGroup
     * parent at that time.
     */
    private void fadeOut() {
        animate()
                .alpha(0.0f)
                .setInterpolator(new AccelerateInterpolator())
                .setDuration(300)
                .setStartDelay(500)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        ((ViewGroup) getParent()).removeView(PreLockAnimation.this);
                    }
                }).start();
    }
}
