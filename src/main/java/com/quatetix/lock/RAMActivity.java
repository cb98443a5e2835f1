/*
 * Plays a short boost animation and then reveals a result panel with an ad. About a second after
 * initViews, a cloud frame animation starts while a rocket rises and fades; when the rocket's
 * animation ends, transitionRunnable binds the result panel, requests an ad and re-anchors the
 * panel to the parent's top and bottom with an explode transition. Tapping a result item finishes
 * the activity.
 */
package com.quatetix.lock;

import android.graphics.drawable.AnimationDrawable;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.transition.Explode;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.android.client.AdListener;
import com.android.client.AndroidSdk;
import com.quatetix.lock.myview.LockGuideContainer;
import com.quatetix.lock.myview.LockGuideResult;

public class RAMActivity extends AbsActivity {
    @Override
    public void initViews() {
        setContentView(R.layout.activity_ram);
        AndroidSdk.trackEvent("unlock_boost");
        rootLayout=findViewById(R.id.root);
        // The set copies the layout's constraints as inflated here, so the later applyTo changes
        // only the two panel constraints edited in transitionRunnable.
        constraintSet.clone(rootLayout);
        cloudView=findViewById(R.id.cloud);
        rocketView=findViewById(R.id.rocket);
        guideResultView=findViewById(R.id.guideResult);
        cloudView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The cloud's drawable must be an AnimationDrawable, or this cast throws.
                AnimationDrawable anim = (AnimationDrawable) cloudView.getDrawable();
                anim.start();
                // The rocket moves 300 pixels up and fades over 500 ms after a 500 ms delay, so
                // the panel transition starts about 2000 ms after initViews posts this runnable
                // (1000 + 500 + 500).
                rocketView.animate().translationY(-300).alpha(0.0f).setInterpolator(new AccelerateInterpolator()).setDuration(500).setStartDelay(500).withEndAction(transitionRunnable).start();
                cloudView.animate().alpha(0).setStartDelay(500).setInterpolator(new AccelerateInterpolator()).setDuration(200).start();
            }
        },1000);
    }

    @Override
    protected boolean isAdEnabled() {
        return false;
    }

    private ImageView cloudView;
    private ImageView rocketView;
    private LockGuideResult guideResultView;
    private ConstraintLayout rootLayout;
    private ConstraintSet constraintSet=new ConstraintSet();
    /**
     * Runs only after initViews has assigned the views it uses.
     */
    private Runnable transitionRunnable=new Runnable() {
        @Override
        public void run() {
            guideResultView.bind(new LockGuideContainer.IGuideItemCallback() {
                @Override
                public void onGuideItemClick(int type) {
                    RAMActivity.this.finish();
                }
            });
            AndroidSdk.showAd("default", new AdListener(){
                @Override
                public void onAdShown() {
                    super.onAdShown();
                    AndroidSdk.trackEvent("inter_unlock_others_boost");
                }
            });
            // Clearing both vertical anchors before connecting them to the parent's top and bottom
            // leaves the panel centred vertically in the root.
            constraintSet.clear(guideResultView.getId(),ConstraintSet.TOP);
            constraintSet.clear(guideResultView.getId(),ConstraintSet.BOTTOM);
            constraintSet.connect(guideResultView.getId(),ConstraintSet.TOP, ConstraintLayout.LayoutParams.PARENT_ID,ConstraintSet.TOP);
            constraintSet.connect(guideResultView.getId(),ConstraintSet.BOTTOM, ConstraintLayout.LayoutParams.PARENT_ID,ConstraintSet.BOTTOM);
            Transition set=new Explode();
            set.setDuration(300).setInterpolator(new AccelerateInterpolator());
            // The delayed transition must begin before applyTo so the constraint change is
            // animated rather than applied at once.
            TransitionManager.beginDelayedTransition(rootLayout,set);
            constraintSet.applyTo(rootLayout);
        }
    };
}
