/*
 * Inflates the lock screen fragments' layouts by resource name from whichever context ThemeBridge
 * currently holds, so a theme's own layouts are used in place of the caller's.
 */
package com.quatetix.lock.myview;

import android.app.Fragment;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quatetix.lock.utiles.ThemeBridge;

/**
 * Base of the lock screen fragments: their layouts are looked up by name in the chosen theme's context
 * (ThemeBridge.context) when one is set, else in the given one.
 */
public class ThemeFragment extends Fragment {
    /**
     * Each fragment instance gets its own OverflowCtrl, created along with the fragment.
     */
    protected OverflowCtrl overflowCtrl = new OverflowCtrl();

    public interface ICheckResult {
        void onSuccess();
    }

    public static View inflateLayout(String name, ViewGroup container, Context context) {
        Context ctx = ThemeBridge.context != null ? ThemeBridge.context : context;
        // getIdentifier searches only ctx's package, so the layout must exist under this exact
        // name there; an unknown name gives id 0.
        int id = ctx.getResources().getIdentifier(name, "layout", ctx.getPackageName());
        // attachToRoot is false, so the container only supplies layout params and the caller adds
        // the view itself.
        return LayoutInflater.from(ctx).inflate(id, container, false);
    }
}
