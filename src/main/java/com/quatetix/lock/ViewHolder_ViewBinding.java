/*
 * Fills a ViewHolder's fields from a row view by id and nulls them again on unbind. Each typed
 * lookup is optional, so a missing view leaves its field null instead of throwing.
 */
package com.quatetix.lock;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ViewHolder_ViewBinding implements Unbinder {
  private ViewHolder holder;

  public ViewHolder_ViewBinding(ViewHolder holder, View view) {
    this.holder = holder;

    holder.icon = Utils.findOptionalViewAsType(view, R.id.icon, "field 'icon'", ImageView.class);
    holder.appName = Utils.findOptionalViewAsType(view, R.id.name, "field 'appName'", TextView.class);
    // bg_sel is read with a plain findViewById, so it stays a generic View with no type check or
    // cast.
    holder.encrypted = view.findViewById(R.id.bg_sel);
    holder.iconL = Utils.findOptionalViewAsType(view, R.id.icon_left, "field 'iconL'", ImageView.class);
    holder.box = Utils.findOptionalViewAsType(view, R.id.checkBox, "field 'box'", CheckBox.class);
  }

  @Override
  public void unbind() {
    ViewHolder holder = this.holder;
    // Unbinding works once: holder is nulled here, so a second call throws.
    if (holder == null) throw new IllegalStateException("Bindings already cleared.");
    this.holder = null;

    holder.icon = null;
    holder.appName = null;
    holder.encrypted = null;
    holder.iconL = null;
    holder.box = null;
  }
}
