/*
 * Binds ThemesActivity's help view by id and clears it on unbind; unbind works once, and a second
 * call throws IllegalStateException.
 */
package com.quatetix.lock;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ThemesActivity_ViewBinding implements Unbinder {
    private ThemesActivity target;

    public ThemesActivity_ViewBinding(ThemesActivity target, View source) {
        this.target = target;

        target.help = Utils.findRequiredView(source, R.id.help, "field 'help'");
    }

    @Override
    public void unbind() {
        ThemesActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.help = null;
    }
}
