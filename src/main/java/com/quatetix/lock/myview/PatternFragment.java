/*
 * Builds the pattern lock screen and hosts it in a fragment. createLayout inflates the themed
 * layout, widens the row holding the pattern grid, and attaches a ForbiddenView overlay. Each
 * finished pattern is turned into a string by LockPatternUtils and checked with the theme bridge's
 * applyFlag. A wrong pattern is shown in the Wrong mode and cleared after half a second; when
 * photo capture is enabled and permissions are granted, it is also recorded on the overlay. A
 * correct pattern resets the overlay and reports success. The static activity field is set before
 * the layout is built and cleared on view destruction.
 */
package com.quatetix.lock.myview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.client.AndroidSdk;
import com.quatetix.api.lib.BaseApp;
import com.quatetix.lock.Application;
import com.quatetix.lock.R;
import com.quatetix.lock.intf.IThemeBridge;
import com.quatetix.lock.utiles.CustomTheme;
import com.quatetix.lock.utiles.Pref;
import com.quatetix.lock.utiles.ThemeBridge;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PatternFragment extends ThemeFragment {
    View rootView;
    /**
     * Static so the static checkPermissions can reach it; assigned in onCreateView before
     * createLayout runs, and dropped in onDestroyView.
     */
    private static Activity activity;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("chfq","======onCreateView======");
        // Set before createLayout, since the pattern listener's checkPermissions reads this
        // static.
        activity = getActivity();
        rootView = createLayout(inflater, container, overflowCtrl, new ICheckResult() {
            @Override
            public void onSuccess() {
                // Finishing the hosting activity dismisses the lock screen after a correct
                // pattern.
                getActivity().finish();
            }
        });
        return rootView;
    }

    //锁屏界面
    public static View createLayout(LayoutInflater inflater, ViewGroup container,
                                    OverflowCtrl overflowCtrl, ICheckResult checkResult) {
        // When ThemeBridge.context is set, inflation uses that context. checkResult is called
        // without a null check on success, so it must be non-null, and overflowCtrl must be
        // non-null for the click listener at the end.
        Context ctx = ThemeBridge.context;
        if (ctx != null)
            inflater = LayoutInflater.from(ctx);
        MyFrameLayout layout = (MyFrameLayout) inflateLayout("whitelist_security_pattern_view", container, inflater.getContext());
        // The string from AndroidSdk.f() is parsed as JSON inside a try block; a JSONException is
        // caught and printed, so malformed text does not stop the layout from being built.
        String json = AndroidSdk.f();
        try {
            JSONObject config = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        layout.setOverflowCtrl(overflowCtrl);

        if (Application.getPrefs().getString("theme", "").equals("custom")) {
            Bitmap background = CustomTheme.getBackgroundBitmap();
            if (background != null)
                layout.setBackgroundDrawable(new BitmapDrawable(background));
        }

        final IThemeBridge bridge = ThemeBridge.bridge;

        final LockPatternView patternView = (LockPatternView) layout.findViewWithTag("lpv_lock");
        // This requires the pattern view's parent to be a LinearLayout that is itself inside a
        // LinearLayout, or a cast fails. Setting the weight to 1.5 and calling requestLayout lets
        // the pattern row take a larger share of space.
        LinearLayout linearLayout = (LinearLayout) patternView.getParent();
        ((LinearLayout.LayoutParams) linearLayout.getLayoutParams()).weight = 1.5f;
        linearLayout.requestLayout();

        ViewStub stub = new ViewStub(BaseApp.getAppContext(), R.layout.forbidden);
        layout.addView(stub);

        // Declared final so the pattern listener below can capture it.
        final ForbiddenView forbiddenView = new ForbiddenView(stub);
        forbiddenView.show();

        patternView.setOnPatternListener(new LockPatternView.OnPatternListener() {
            @Override
            public void onPatternStarted() {

            }

            @Override
            public void onPatternCellAdded(List<LockPatternView.Cell> circles) {

            }

            @Override
            public void onPatternDetected(List<LockPatternView.Cell> circles) {

                String pw = LockPatternUtils.patternToString(circles);
                if (!bridge.applyFlag(pw, false)) {
                    // The attempt is recorded only when checkPermissions returns true, meaning
                    // photo capture is on and camera, read and write storage are all granted.
                    // Otherwise nothing is recorded, and missing permissions may be requested.
                    if (PatternFragment.checkPermissions()){
                        forbiddenView.onAttempt();
                    }
                    patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    // Posting to the main looper with a 500 ms delay keeps the wrong pattern
                    // visible for half a second before it is cleared.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            patternView.clearIfNeeded();
                        }
                    }, 500);
                } else {
                    // The overlay is reset before onSuccess, which finishes the activity in
                    // onCreateView's callback.
                    forbiddenView.reset();
                    checkResult.onSuccess();
                }
            }

            @Override
            public void onPatternCleared() {

            }
        });
        // Starts the grid empty before the layout is returned.
        patternView.clearIfNeeded();
        // Taps on the layout itself go to overflowCtrl's listener.
        layout.setOnClickListener(overflowCtrl.clickListener);
        return layout;
    }

    @Override
    public void onDestroyView() {
        if (rootView != null) {
            ViewGroup vg = (ViewGroup) getView();
            if (vg != null)
                vg.removeView(rootView);
            rootView = null;
        }
        // Clears the static only while it still refers to this fragment's activity, leaving a
        // newer fragment's reference intact.
        if (activity == getActivity())
            activity = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (rootView != null) {
            // A pattern left on screen is cleared when the fragment resumes; rootView is null
            // after onDestroyView, which skips this.
            LockPatternView patternView = rootView.findViewWithTag("lpv_lock");
            patternView.clearPattern();
        }
    }

    /**
     * Returns false at once when photo capture is off. Otherwise it returns true only when all
     * three permissions are granted; if any is missing, it requests all three with request code 1
     * and returns false.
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
}
