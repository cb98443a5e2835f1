/*
 * Binds the views of an ExploreCommonFiles screen to its fields and wires the select_all view to
 * onAdd through a debouncing click listener. unbind reverses this, clearing the fields and the
 * listener.
 */
package com.quatetix.lock;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ExploreCommonFiles_ViewBinding extends AbsActivity_ViewBinding {
  private ExploreCommonFiles target;

  private View viewSelectAll;

  public ExploreCommonFiles_ViewBinding(ExploreCommonFiles target, View source) {
    super(target, source);

    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.abs_list, "field 'listView'", ListView.class);
    target.progressBar = Utils.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.tips = Utils.findRequiredView(source, R.id.tips, "field 'tips'");
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    // Kept in a field so that unbind can remove its listener later.
    viewSelectAll = Utils.findRequiredView(source, R.id.select_all, "method 'onAdd'");
    viewSelectAll.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAdd();
      }
    });
  }

  @Override
  public void unbind() {
    ExploreCommonFiles target = this.target;
    // A second unbind throws, because the first one clears the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.progressBar = null;
    target.tips = null;
    target.title = null;

    viewSelectAll.setOnClickListener(null);
    viewSelectAll = null;

    super.unbind();
  }
}
