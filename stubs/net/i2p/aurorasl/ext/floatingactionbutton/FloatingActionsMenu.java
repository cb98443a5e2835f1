package net.i2p.aurorasl.ext.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the floating-action-button fork's menu: getbase's menu under the fork's names.
 */
public class FloatingActionsMenu extends com.getbase.floatingactionbutton.FloatingActionsMenu {

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Collapses the menu. */
    public void m() {
        collapse();
    }

    public void setOnFloatingActionsMenuUpdateListener(final OnFloatingActionsMenuUpdateListener listener) {
        super.setOnFloatingActionsMenuUpdateListener(listener == null ? null
                : new com.getbase.floatingactionbutton.FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                listener.b();
            }

            @Override
            public void onMenuCollapsed() {
                listener.a();
            }
        });
    }

    public interface OnFloatingActionsMenuUpdateListener {
        /** The menu collapsed. */
        void a();

        /** The menu expanded. */
        void b();
    }
}
