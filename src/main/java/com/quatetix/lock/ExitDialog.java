/*
 * Shows an untitled exit dialog, centred, 90% of the screen wide and on a transparent window
 * background. It reports which of its two buttons was pressed through an optional IExitCallback
 * and then dismisses itself. The constructor applies the layout and attaches the listeners, and
 * setCallback, which returns the dialog for chaining, comes later. That works because the
 * listeners read the field at click time.
 */
package com.quatetix.lock;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class ExitDialog extends Dialog {

    private IExitCallback callback = null;

    public ExitDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_exit_2);
    }

    public ExitDialog setCallback(IExitCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * requestWindowFeature must come before the content is set; Android throws if a feature is
     * requested after content has been added.
     */
    public void setContentView(int layoutResId) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(layoutResId);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        // For example, a 1080 px wide screen gives a dialog 972 px wide.
        layoutParams.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.9f);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(layoutParams);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

            // The cancel button reports true; the dialog is dismissed even when no callback is
            // set.
            public void onClick(View v) {
                if (callback != null) {
                    callback.onExit(true);
                }
                dismiss();
            }

        });
        findViewById(R.id.rate).setOnClickListener(new View.OnClickListener() {

            // The rate button reports false before dismissing.
            public void onClick(View v) {
                if (callback != null) {
                    callback.onExit(false);
                }
                dismiss();
            }

        });
    }

    public interface IExitCallback {
        /**
         * isCancel is true only when the cancel button was pressed.
         */
        void onExit(boolean isCancel);
    }

}
