/*
 * Holds the views of one toggle row and switches them between an active and inactive look, either
 * by tinting the icon or by its selected state. Data is a plain value holder for such a row.
 */
package com.quatetix.lock.myview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quatetix.lock.R;

public class WidgetSwitch
{
    @BindView(R.id.icon)
    public ImageView icon;
    @BindView(R.id.title)
    public TextView title;
    @BindView(R.id.widget_switch)
    public ImageView widget_switch;
    
    public int currentState;
    
    /**
     * Loaded once per process by the first instance; 0 stands for not yet loaded, so a color that
     * resolves to 0 is read again on every construction.
     */
    static int grayBackgroundColor;
    static int themeColor;
    public WidgetSwitch(View parent)
    {
        ButterKnife.bind(this,parent);
        
         if(grayBackgroundColor == 0)
        {
            grayBackgroundColor = parent.getContext().getResources().getColor(R.color.gray_background);
            themeColor = parent.getContext().getResources().getColor(R.color.theme_primary);
        }
    }
    
    /**
     * doSetColor chooses tinting with the theme color over toggling the icon's selected state; the
     * title's selected state is set either way.
     */
    public void setActive(boolean doSetColor)
    {
        if(doSetColor)
        {
            icon.setColorFilter(themeColor);
        }
        else
        {
            icon.setSelected(true);
        }
        title.setSelected(true);
    }
    
    public void setInactive(boolean doSetColor)
    {
        if(doSetColor)
        {
            // The selected-state branch leaves any earlier tint in place, so a row should use the
            // same mode for both states.
            icon.setColorFilter(grayBackgroundColor);
        }
        else
        {
            icon.setSelected(false);
        }
        title.setSelected(false);
    }
    
    static public class Data
    {
        public String title;
        public int iconResId;
        public boolean selected;
        public boolean enabled;
        
        public Data(String title, int iconId, boolean isActive, boolean isEnable)
        {
            this.title = title;
            iconResId = iconId;
            selected = isActive;
            enabled = isEnable;
        }
    }
}
