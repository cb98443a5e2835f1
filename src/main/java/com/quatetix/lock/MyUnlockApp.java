/*
 * Puts a decoy screen in front of the real lock check when the fake lock is enabled. checkLock
 * picks the decoy by stored fake mode: 1 shows a fake force-close dialog, 2 a fake fingerprint
 * scanner, and any other value goes to FakePresenter with a continue and a back-out callback. The
 * two built-in dialogs share the dialog field and the unlocked flag: a successful secret gesture
 * sets unlocked and calls the parent check, and a dismissal with unlocked still false backs out of
 * the activity.
 */
package com.quatetix.lock;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.quatetix.api.lib.BaseApp;
import com.quatetix.lock.myview.FakePresenter;
import com.quatetix.lock.utiles.Pref;

public class MyUnlockApp extends FristPatternActivity {
    /**
     * The dialog currently shown; each show method overwrites it, and the gesture handlers dismiss
     * whatever it holds.
     */
    private Dialog dialog;
    /**
     * Set before each programmatic dismiss so the dismiss listener can tell a handled exit from
     * the user closing the dialog; reset to false whenever a dialog opens.
     */
    boolean unlocked;
    /**
     * Zero means nothing is armed; otherwise the time of the second quick tap, which the long
     * press must follow within 1000 ms.
     */
    long tapStartTime = 0;
    /**
     * Time of the last tap that did not arm; a next tap within 1000 ms of it arms tapStartTime.
     */
    long lastTapTime = 0;
    Animation fadeAnimation;
    Animation scanAnimation;

    /**
     * Shows a full-screen fake force-close message naming the locked app; a sideways swipe over
     * the confirm button reaches the real lock check, while a plain tap backs out.
     */
    private void showCloseDialog(CharSequence label) {
        unlocked = false;
        final View view = View.inflate(this, R.layout.dialog_close2, null);
        TextView close_queren = (TextView) view.findViewById(R.id.exit_queren);
        TextView close_tips = (TextView) view.findViewById(R.id.close_tips);
        close_tips.setText(context.getString(R.string.fake_force_close, label));
        close_queren.setOnTouchListener(new View.OnTouchListener() {
            // X at touch-down, compared with X at release to measure the swipe.
            int x;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Press feedback: white background with the A3 text color.
                        view.findViewById(R.id.exit_queren).setBackgroundColor(Color.WHITE);
                        ((TextView) view.findViewById(R.id.exit_queren)).setTextColor(ContextCompat.getColor(context, R.color.A3));
                        v.setPressed(true);
                        x = (int) event.getX();
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        v.setPressed(false);
                        break;
                    case MotionEvent.ACTION_UP:
                        // A swipe across more than half the button passes through the lock
                        if (v.isPressed() && (Math.abs(event.getX() - x) > v.getWidth() * 0.5f)) {
                            // Example: on a 400 px button, down at x=50 and up at x=260 moves 210
                            // > 200 and passes; up at x=240 moves 190 and takes the else branch.
                            unlocked = true;
                            dialog.dismiss();
                            MyUnlockApp.super.checkLock();
                        } else {
                            // Set here too so the dismiss listener does not call onBackPressed a
                            // second time.
                            unlocked = true;
                            dialog.dismiss();
                            onBackPressed();
                            // The release is then handed to the view's own touch handling.
                            return v.onTouchEvent(event);
                        }
                        // Reached only after a successful swipe.
                        v.setPressed(false);
                        break;
                    default:
                        return v.onTouchEvent(event);
                }
                return true;
            }
        });
        dialog = new AlertDialog.Builder(this, R.style.add_dialog).create();

        // Outside touches cannot close it; back still can, leaving unlocked false, so the listener
        // exits the activity.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Set after show, yet it still fires for every later dismiss.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!unlocked)
                    onBackPressed();//退出Activity
            }
        });
        // Real metrics include the system bar areas, so the dialog covers the whole physical
        // screen.
        DisplayMetrics realMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(realMetrics);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = realMetrics.widthPixels;
        params.height = realMetrics.heightPixels;
        int uiOptions;
        // Immersive sticky mode needs KITKAT; older versions use low-profile dimming instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        } else {
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        // The content view is set last, replacing the alert dialog's own layout after it is shown.
        dialog.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setContentView(view);
    }

    /**
     * Shows a full-screen fake fingerprint scanner with looping animations; the real lock check is
     * reached only by two taps on the print within 1000 ms, then a long press that fires within
     * 1000 ms of the second tap.
     */
    private void showFingerprintDialog() {
        unlocked = false;
        final View view = View.inflate(this, R.layout.fingerprint, null);
        fadeAnimation = AnimationUtils.loadAnimation(BaseApp.getAppContext(), R.anim.fade_yoyo);
        scanAnimation = AnimationUtils.loadAnimation(BaseApp.getAppContext(), R.anim.scan_line);
        view.findViewById(R.id.fingerprint2).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                long time = System.currentTimeMillis();
                // Arms only if nothing is armed and the previous unarmed tap was at most 1000 ms
                // ago; any other tap, including a third quick one, restarts the count from itself.
                if (tapStartTime == 0 && time - lastTapTime <= 1000) {
                    tapStartTime = time;
                } else {
                    lastTapTime = time;
                    tapStartTime = 0;
                }
            }
        });
        view.findViewById(R.id.bg_alpha_anim_target).startAnimation(fadeAnimation);
        view.findViewById(R.id.scan_line_anim_target).startAnimation(scanAnimation);
        View fingerprintView = view.findViewById(R.id.fingerprint2);
        View tip = view.findViewById(R.id.tip);
        // The hint stays hidden, so nothing on screen reveals the gesture.
        tip.setVisibility(View.GONE);
        fingerprintView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                long time = System.currentTimeMillis();
                // Example: taps at 0 and 600 set tapStartTime to 600; a long press firing at 1400
                // is 800 ms later and unlocks, one firing at 1700 is 1100 ms later and only
                // resets.
                if (time - tapStartTime <= 1000) {
                    //解锁
                    unlocked = true;
                    fadeAnimation.cancel();
                    scanAnimation.cancel();
                    dialog.dismiss();
                    MyUnlockApp.super.checkLock();

                }
                // Reset either way, so each long press uses up the armed sequence.
                tapStartTime = 0;
                // Consuming the long press keeps it from also counting as a tap.
                return true;
            }
        });
        dialog = new AlertDialog.Builder(this, R.style.add_dialog).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Only a user-closed dialog, such as by back, arrives here with unlocked false;
                // the animations are stopped before leaving.
                if (!unlocked) {
                    fadeAnimation.cancel();
                    scanAnimation.cancel();
                    onBackPressed();
                }
            }
        });
        DisplayMetrics realMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(realMetrics);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = realMetrics.widthPixels;
        params.height = realMetrics.heightPixels;
        int uiOptions;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        } else {
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        dialog.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setContentView(view);
    }

    @Override
    public void checkLock() {
        // The label lookup throws if lockedPackage is not installed; the trace is then printed and
        // neither decoy nor real lock is shown.
        if (FakePresenter.isLockEnabled()) {
            try {
                CharSequence label = getPackageManager().getApplicationInfo(lockedPackage, 0).loadLabel(this.getPackageManager());
                // Fake mode is read with default 0, which falls through to FakePresenter.
                if (Pref.getFakeMode(0) == 1) {
                    showCloseDialog(label);
                } else if (Pref.getFakeMode(0) == 2) {
                    showFingerprintDialog();
                } else {
                    // The first callback continues to the parent check, the second backs out; both
                    // then close the FakePresenter dialog.
                    FakePresenter.showScreen(this, Pref.getFakeMode(0), label, new Runnable() {
                        @Override
                        public void run() {
                            MyUnlockApp.super.checkLock();
                            FakePresenter.dismissDialog();
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            onBackPressed();//退出Activity
                            FakePresenter.dismissDialog();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // With the fake lock off, the parent's check runs directly.
            super.checkLock();
        }

    }
}
