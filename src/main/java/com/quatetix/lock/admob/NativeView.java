/*
 * Card view that fills itself with one native ad: it watches the shared ad state while attached
 * and, when an ad becomes available, inflates it into itself and stops watching.
 */
package com.quatetix.lock.admob;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.lifecycle.Observer;

import com.quatetix.lock.R;
import com.google.android.material.circularreveal.cardview.CircularRevealCardView;

public class NativeView extends CircularRevealCardView{

    public NativeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        AdmobUtil.getInstance().observe(adObserver);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        AdmobUtil.getInstance().removeObserver(adObserver);
    }

    private Observer<Boolean> adObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(final Boolean result) {
            // On true, the child check keeps the card to one ad, and the observer is removed only
            // once a view was actually obtained, so a null result waits for the next successful
            // load.
            if (result) {
                synchronized (NativeView.this) {
                    if(getChildCount() > 0) {
                        return;
                    }

                    View adView = AdmobUtil.getInstance().inflateAd(R.layout.template_medium);
                    if (adView != null) {
                        addView(adView);
                        AdmobUtil.getInstance().removeObserver(adObserver);
                    }
                }
            }
        }
    };

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
}
