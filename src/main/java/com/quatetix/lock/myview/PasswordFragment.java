/*
 * Builds the numeric PIN lock screen and hosts it in a fragment. The static createLayout inflates
 * the themed keypad and wires its digit, backspace and cancel buttons to a PasswdDot, which
 * collects digits and reports either a completed entry or a failed check. A completed entry goes
 * to the theme bridge's applyFlag, and a true result fires the caller's ICheckResult. onCreateView
 * stores the hosting activity in the static field before building the layout, so the failure path
 * can check and request camera and storage permissions. onDestroyView clears both references, and
 * onResume resets the dots.
 */
package com.quatetix.lock.myview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.quatetix.api.lib.BaseApp;
import com.quatetix.lock.Application;
import com.quatetix.lock.R;
import com.quatetix.lock.Tools;
import com.quatetix.lock.intf.IThemeBridge;
import com.quatetix.lock.utiles.CustomTheme;
import com.quatetix.lock.utiles.Pref;
import com.quatetix.lock.utiles.ThemeBridge;

public class PasswordFragment extends ThemeFragment {

    public View rootView;

    
    /**
     * Held statically because the static checkPermissions reads it; it is set in onCreateView and
     * dropped in onDestroyView, so createLayout's failure path needs a fragment's view to exist.
     */
    private static Activity activity;
    /**
     * Static, so a view can be built without this fragment; overflowCtrl must be non-null because
     * its click listener is read at the end. When ThemeBridge.context is set, the inflater is
     * rebuilt from it, so the layout resolves resources against that context rather than the
     * caller's.
     */
    public static View createLayout(LayoutInflater inflater, ViewGroup container,
                                    OverflowCtrl overflowCtrl, ThemeFragment.ICheckResult checkResult) {
        final IThemeBridge bridge = ThemeBridge.bridge;
        Context ctx = ThemeBridge.context;
        if (ctx != null)
            inflater = LayoutInflater.from(ctx);
        MyFrameLayout layout = (MyFrameLayout) inflateLayout("whitelist_security_number_password", container, inflater.getContext());
        layout.setOverflowCtrl(overflowCtrl);

        // Only the "custom" theme gets a bitmap background; if no bitmap is stored, the layout
        // keeps its inflated background.
        if (Application.getPrefs().getString("theme", "").equals("custom")) {
            Bitmap background = CustomTheme.getBackgroundBitmap();
            if (background != null)
                layout.setBackgroundDrawable(new BitmapDrawable(background));
        }

        final PasswdDot dot = layout.findViewWithTag("passwd_dot_id");
        dot.setCheckListener(new PasswdDot.ICheckListener() {
            @Override
            public void onInputCompleted(String pw) {
                // A false result does nothing here, so any feedback for a wrong PIN comes through
                // onCheckFailed. checkResult may be null.
                if (bridge.applyFlag(pw, true)) {
                    if (checkResult != null) {
                        checkResult.onSuccess();
                    }
                }
            }

            @Override
            public void onCheckFailed() {
                // The returned boolean is ignored; the call matters only for its permission
                // request when photo capture is enabled and a permission is missing.
                checkPermissions();
            }
        });
        dot.reset();

        // The stub is built from the application context and added as the layout's last child. Its
        // ForbiddenView is stored on the dot and shown at once.
        final ViewStub stub = new ViewStub(BaseApp.getAppContext(), R.layout.forbidden);
        layout.addView(stub);
        dot.forbiddenView = new ForbiddenView(stub);
        dot.forbiddenView.show();

        layout.findViewWithTag("number_cancel").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bridge.refresh();
            }
        });
        View.OnClickListener onNumClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The digit is the tag's last character: a tag of "button7" has length 7, so
                // charAt(6) gives '7'. This holds because every id below ends in its digit.
                int len = v.getTag().toString().length();
                dot.setNumber(v.getTag().toString().charAt(len - 1));
            }
        };

        layout.findViewWithTag("backspace").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dot.deleteLast();
            }
        });

        String[] ids = {"button0", "button1", "button2", "button3", "button4", "button5", "button6", "button7",
                "button8", "button9"};
        // setupButtons runs before the loop sets onNumClick on each of the ten tags; i indexes
        // ids, which has exactly ten entries.
        Tools.setupButtons(bridge, layout, ids);
        for (int i = 0; i < 10; i++) {
            layout.findViewWithTag(ids[i]).setOnClickListener(onNumClick);
        }

        // Taps on the layout itself, outside the buttons, go to overflowCtrl's listener.
        layout.setOnClickListener(overflowCtrl.clickListener);
        return layout;
    }

    /**
     * Returns false without checking when photo capture is off. Otherwise it returns true only if
     * all three permissions are granted; if any is missing, it requests all three with request
     * code 1 and returns false, so the grant arrives later through the activity's permission
     * callback.
     */
    private static boolean checkPermissions() {
        String camera_permission = Manifest.permission.CAMERA;
        String read_permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        String write_permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (!Pref.isPhotoCaptureEnabled()) {
            return false;
        }
        boolean cameraGranted = (ContextCompat.checkSelfPermission(activity, camera_permission) == PackageManager.PERMISSION_GRANTED);
        boolean readStorageGranted = (ContextCompat.checkSelfPermission(activity, read_permission) == PackageManager.PERMISSION_GRANTED);
        boolean writeStorageGranted = (ContextCompat.checkSelfPermission(activity, write_permission) == PackageManager.PERMISSION_GRANTED);
        if (cameraGranted && readStorageGranted && writeStorageGranted) {
            return true;
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{camera_permission, read_permission, write_permission}, 1);
            return false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must be assigned before createLayout, because the layout's failure callback reads this
        // static through checkPermissions.
        activity = getActivity();
        rootView = createLayout(inflater, container, overflowCtrl, new ThemeFragment.ICheckResult() {
            @Override
            public void onSuccess() {
                // Finishing the hosting activity dismisses the lock screen once the PIN is
                // accepted.
                getActivity().finish();
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (rootView != null) {
            ViewGroup vg = (ViewGroup) getView();
            if (vg != null)
                vg.removeView(rootView);
            rootView = null;
        }
        // The static is cleared only while it still points at this fragment's activity, so a newer
        // fragment that has already replaced it keeps its reference.
        if (activity == getActivity())
            activity = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // rootView is null after onDestroyView; otherwise reset clears any partly typed PIN when
        // the screen returns.
        if (rootView != null) {
            PasswdDot dot = rootView.findViewWithTag("passwd_dot_id");
            dot.reset();
        }
    }
}
