/*
 * Fills WidgetSwitch's three view fields from the row layout, checking each view's type, and
 * clears them on unbind. Unlike the editor binding, it attaches no listeners.
 */
package com.quatetix.lock.myview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quatetix.lock.R;

public class WidgetSwitch_ViewBinding implements Unbinder {
  private WidgetSwitch target;

  public WidgetSwitch_ViewBinding(WidgetSwitch target, View source) {
    this.target = target;

    target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
    target.widget_switch = Utils.findRequiredViewAsType(source, R.id.widget_switch, "field 'widget_switch'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
  }

  @Override
  public void unbind() {
    WidgetSwitch target = this.target;
    // Calling unbind twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.widget_switch = null;
    target.title = null;
  }
}
