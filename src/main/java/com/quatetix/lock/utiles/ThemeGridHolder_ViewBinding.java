/*
 * Binds ThemeGridHolder's two fields by looking up each id in source and casting it to the field's
 * type, failing if either is absent; unbind later nulls those fields and releases the holder.
 */
package com.quatetix.lock.utiles;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quatetix.lib.myview.ReloadableImageView;
import com.quatetix.lock.R;

public class ThemeGridHolder_ViewBinding implements Unbinder {
    private ThemeGridHolder target;

    public ThemeGridHolder_ViewBinding(ThemeGridHolder target, View source) {
        this.target = target;

        target.preview = Utils.findRequiredViewAsType(source, R.id.preview, "field 'preview'", ReloadableImageView.class);
        target.selected = Utils.findRequiredViewAsType(source, R.id.selected, "field 'selected'", ImageView.class);
    }

    @Override
    public void unbind() {
        ThemeGridHolder target = this.target;
        // The first unbind nulls target, so any repeated call fails here instead of silently
        // passing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.preview = null;
        target.selected = null;
    }
}
