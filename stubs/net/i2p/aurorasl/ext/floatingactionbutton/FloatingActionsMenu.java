/*
 * Passes construction straight to getbase's menu and adds nothing.
 */
package net.i2p.aurorasl.ext.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the floating-action-button fork's menu: getbase's menu under the fork's name.
 */
public class FloatingActionsMenu extends com.getbase.floatingactionbutton.FloatingActionsMenu {

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
