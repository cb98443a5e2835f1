/*
 * Builds a dialog without a title that has one button per missing special permission. On a tap it
 * closes itself and tells the callback which permission the user chose to grant. isNeeded lets a
 * caller skip the dialog when nothing is missing. The callback is set after construction with the
 * chained setCallback, and a tap before that only closes the dialog.
 */
package com.quatetix;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.Window;

import com.quatetix.api.lib.Utils;
import com.quatetix.lock.R;

/**
 * Asks for the two special permissions the lock needs: usage access, to see the app in front, and drawing
 * over other apps, for the lock screen. Each button is shown while its permission is missing.
 */
public class PermissionDialog extends Dialog {
    private IPermissionCallback callback;

    public PermissionDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_permission);
        View usage = findViewById(R.id.usage);
        View overlay = findViewById(R.id.overlay);
        // Visible when Utils.hasUsageAccess answers true, which, as isNeeded reads it, means
        // access is still missing.
        usage.setVisibility(Utils.hasUsageAccess(context) ? View.VISIBLE : View.GONE);
        overlay.setVisibility(needsOverlay(context) ? View.VISIBLE : View.GONE);
        usage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes whether or not a callback is set.
                dismiss();
                if (callback != null) {
                    callback.onUsageAccess();
                }
            }
        });
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.onOverlay();
                }
            }
        });
    }

    private static boolean needsOverlay(Context context) {
        // Before Android M (API 23) drawing over other apps needs no runtime grant, so the button
        // stays hidden there.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context);
    }

    /** Utils.hasUsageAccess answers true while usage access is still to be granted. */
    public static boolean isNeeded(Context context) {
        // True when either button would be shown.
        return Utils.hasUsageAccess(context) || needsOverlay(context);
    }

    public PermissionDialog setCallback(IPermissionCallback callback) {
        this.callback = callback;
        return this;
    }

    public interface IPermissionCallback {
        void onUsageAccess();

        void onOverlay();
    }
}
