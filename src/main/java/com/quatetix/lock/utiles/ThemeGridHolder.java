/*
 * Holds one theme grid cell's preview and selection-marker views, binding them from the item view
 * and then storing itself as that view's tag.
 */
package com.quatetix.lock.utiles;

import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quatetix.lib.myview.ReloadableImageView;
import com.quatetix.lock.R;

public class ThemeGridHolder {
    @BindView(R.id.preview)
    public ReloadableImageView preview;
    @BindView(R.id.selected)
    public ImageView selected;

    public ThemeGridHolder(View itemView) {
        // A required id missing from itemView throws here, before the tag is set.
        ButterKnife.bind(this, itemView);
        itemView.setTag(this);
    }
}
