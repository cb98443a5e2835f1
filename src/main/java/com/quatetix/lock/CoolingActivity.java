/*
 * Plays a timed cooling animation and then shows the result panel. initViews fades the temperature
 * image's alpha from 0.2 to 1.0 over 800 ms and restarts it six more times, about 5.6 s in all.
 * When the animator ends, onCoolingDone binds the guide result, fades it into the centre of the
 * root layout and asks for an interstitial ad, tracking an event only if the ad is shown. The
 * CoolingView's own animation follows the activity lifecycle: it starts in onResume and stops in
 * onPause.
 */
package com.quatetix.lock;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.transition.Fade;
import androidx.transition.TransitionManager;

import com.android.client.AdListener;
import com.android.client.AndroidSdk;
import com.quatetix.lock.myview.CoolingView;
import com.quatetix.lock.myview.LockGuideContainer;
import com.quatetix.lock.myview.LockGuideResult;

public class CoolingActivity extends AbsActivity {
    private ConstraintLayout rootLayout;
    private LockGuideResult guideResult;
    /**
     * Cloned from the root layout in initViews; transitionGuide edits this copy and applies it.
     */
    private ConstraintSet constraintSet = new ConstraintSet();
    private CoolingView coolingView;
    private ValueAnimator animator;

    @Override
    protected boolean isAdEnabled() {
        return false;
    }

    /**
     * The bind is posted to guideResult's queue, so it runs after the transition and the ad
     * request made later in this same call.
     */
    private void onCoolingDone() {
        guideResult.post(new Runnable() {
            public void run() {
                guideResult.bind(new LockGuideContainer.IGuideItemCallback() {
                    public void onGuideItemClick(int position) {
                        finish();
                    }

                });
            }
        });
        transitionGuide();
        AndroidSdk.showAd("default", new AdListener() {
            public void onAdShown() {
                super.onAdShown();
                AndroidSdk.trackEvent("inter_unlock_others_cool");
            }

        });
    }

    private void transitionGuide() {
        // Tying both vertical edges to the parent centres the result; the Fade runs for 300 ms.
        constraintSet.clear(guideResult.getId(), ConstraintSet.TOP);
        constraintSet.clear(guideResult.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(guideResult.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.connect(guideResult.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        Fade fade = new Fade();
        fade.setDuration(300);
        fade.setInterpolator(new AccelerateInterpolator());
        TransitionManager.beginDelayedTransition(rootLayout, fade);
        constraintSet.applyTo(rootLayout);
    }

    @Override
    public void initViews() {
        setContentView(R.layout.activity_cooling);
        AndroidSdk.trackEvent("unlock_cool");
        rootLayout = (ConstraintLayout) findViewById(R.id.root);
        constraintSet.clone(rootLayout);
        guideResult = (LockGuideResult) findViewById(R.id.guideResult);
        coolingView = (CoolingView) findViewById(R.id.coolingView);
        findViewById(R.id.title).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        final ImageView temperatureView = (ImageView) findViewById(R.id.tempture);
        // Each pass raises the alpha linearly from 0.2 to 1.0; for example, 400 ms into a pass the
        // alpha is 0.6.
        animator = ValueAnimator.ofFloat(new float[]{0.2f, 1.0f});
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(800);
        animator.setRepeatMode(ValueAnimator.RESTART);
        // With RESTART, a repeat count of 6 gives 7 passes in total (7 × 800 = 5600 ms), each
        // jumping back to 0.2 before rising again.
        animator.setRepeatCount(6);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                if (temperatureView != null) {
                    temperatureView.setAlpha(value);
                }
            }

        });
        // onDestroy removes this listener, then cancels, so a screen closed early shows no result or ad.
        animator.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {
            }

            public void onAnimationEnd(Animator animation) {
                onCoolingDone();
            }

            public void onAnimationCancel(Animator animation) {
            }

            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    @Override
    protected void onDestroy() {
        // Android calls onAnimationEnd after a cancel as well, which is why the listeners are
        // detached before cancel.
        animator.removeAllListeners();
        animator.cancel();
        super.onDestroy();
    }

    protected void onPause() {
        super.onPause();
        if (coolingView != null) {
            // Stop and start are posted to the view's queue, so they run after the current
            // lifecycle call returns.
            coolingView.post(new Runnable() {
                public void run() {
                    coolingView.stopAnimating();
                }
            });
        }
    }

    protected void onResume() {
        super.onResume();
        if (coolingView != null) {
            coolingView.post(new Runnable() {
                public void run() {
                    coolingView.startAnimating();
                }
            });
        }
    }
}
