/*
 * Holds the views of one list row: the View constructor binds the annotated fields through
 * ButterKnife and stores the holder as the layout's tag, so it can be fetched again from that
 * view.
 */
package com.quatetix.lock;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

public class ViewHolder {
    @BindView(R.id.icon)
    ImageView icon;
    @BindView(R.id.name)
    TextView appName;
    @BindView(R.id.bg_sel)
    View encrypted;
    @BindView(R.id.icon_left) ImageView iconL;
    @BindView(R.id.checkBox)
    CheckBox box;
    /**
     * Starts at -1 before any index is set.
     */
    int index = -1;
    public ViewHolder(){}
    public ViewHolder(View layout){
        ButterKnife.bind(this, layout);
        layout.setTag(this);
    }
}
