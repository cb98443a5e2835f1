/*
 * Extends getbase's button and keeps the last icon set, as a resource ID from XML or a setter or
 * as a drawable, for getIconDrawable to return.
 */
package net.i2p.aurorasl.ext.floatingactionbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * Stand-in for the floating-action-button fork: getbase's button with its icon drawable public.
 */
public class FloatingActionButton extends com.getbase.floatingactionbutton.FloatingActionButton {
    private int icon;
    private Drawable iconDrawable;

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, com.getbase.floatingactionbutton.R.styleable.FloatingActionButton);
        icon = a.getResourceId(com.getbase.floatingactionbutton.R.styleable.FloatingActionButton_fab_icon, 0);
        a.recycle();
    }

    @Override
    public void setIcon(int icon) {
        this.icon = icon;
        this.iconDrawable = null;
        super.setIcon(icon);
    }

    @Override
    public void setIconDrawable(Drawable iconDrawable) {
        this.iconDrawable = iconDrawable;
        super.setIconDrawable(iconDrawable);
    }

    /** The same drawable state the button draws, so a colour filter set on it shows on the button. */
    public Drawable getIconDrawable() {
        if (iconDrawable != null) {
            return iconDrawable;
        }
        return icon != 0 ? getResources().getDrawable(icon) : null;
    }
}
