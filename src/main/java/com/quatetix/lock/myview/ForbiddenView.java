/*
 * Manages a lockout overlay that is inflated on demand. show inflates the ViewStub and prepares a
 * five-second background colour animation. onAttempt counts attempts and, on the first attempt
 * after reset, makes one capture through the surface view. On every fifth attempt it runs a
 * six-second countdown with the tips shown, and hideTips clears them at the end.
 */
package com.quatetix.lock.myview;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.quatetix.lib.myview.MySurfaceView;
import com.quatetix.lock.R;
import com.quatetix.lock.utiles.ThemeBridge;

public class ForbiddenView {
    private ViewStub stub;
    private View view;
    private int count;
    private ValueAnimator animator;
    private boolean firstRun = true;

    public void hideTips(){
        view.findViewById(R.id.count_down).setVisibility(View.GONE);
        view.findViewById(R.id.try_later).setVisibility(View.GONE);
        view.setClickable(false);
        view.setBackgroundDrawable(null);
    }

    public ForbiddenView(ViewStub view){
        stub = view;
    }

    public void show(){
        // A ViewStub loses its parent once inflated, so later calls return early and keep the
        // first inflated view.
        if (stub.getParent() == null){
            return;
        }
        view = stub.inflate();
        animator = ObjectAnimator.ofInt(view, "backgroundColor", 0xFFFF2020, 0xFF8080FF);
        animator.setDuration(5000);
        animator.setEvaluator(new ArgbEvaluator());
        hideTips();
    }

    public void reset(){
        count = 0;
        firstRun = true;
    }

    public void showTips(){
        view.findViewById(R.id.count_down).setVisibility(View.VISIBLE);
        view.findViewById(R.id.try_later).setVisibility(View.VISIBLE);
        view.setClickable(true);
    }

    public void onAttempt() {
        // Nothing is counted until show has inflated the view.
        if (view == null) {
            return;
        }

        count++;
        if (count == 1 && firstRun) {
            String intruder = ThemeBridge.bridge.getIntruderTag();
            MySurfaceView surface = view.findViewById(R.id.surface);
            surface.captureIntruder(intruder);
            firstRun = false;
        }
        // The fifth attempt resets count, so lockouts repeat every five attempts.
        if (count > 4) {
            count = 0;
            CountDownTimer timer = new CountDownTimer(6200, 1000) {

                byte remaining = 6;

                @Override
                public void onTick(long millisUntilFinished) {
                    // onTick runs at start and then about every second, so the text counts 5 down
                    // to 0. The clamp keeps the digit from going negative.
                    if (--remaining < 0) remaining = 0;
                    ((TextView) view.findViewById(R.id.count_down)).setText("00:0" + remaining);
                }

                @Override
                public void onFinish() {
                    // onFinish also clears the background left by the colour animation.
                    hideTips();
                }
            };
            timer.start();
            animator.start();
            showTips();
        }
    }
}
