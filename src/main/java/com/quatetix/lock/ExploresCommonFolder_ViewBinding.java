/*
 * Binds the views of an ExploresCommonFolder screen to its fields. The add view is both stored as
 * addButton and wired to onAdd through a debouncing click listener. unbind clears those fields and
 * the listener.
 */
package com.quatetix.lock;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ExploresCommonFolder_ViewBinding extends AbsActivity_ViewBinding {
  private ExploresCommonFolder target;

  private View viewAdd;

  public ExploresCommonFolder_ViewBinding(ExploresCommonFolder target, View source) {
    super(target, source);

    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.abs_list, "field 'listView'", ListView.class);
    target.progressBar = Utils.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.tips = Utils.findRequiredView(source, R.id.tips, "field 'tips'");
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    // One view serves as the addButton field and as the onAdd click target, so unbind clears both.
    viewAdd = Utils.findRequiredView(source, R.id.add, "field 'addButton' and method 'onAdd'");
    target.addButton = viewAdd;
    viewAdd.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAdd();
      }
    });
  }

  @Override
  public void unbind() {
    ExploresCommonFolder target = this.target;
    // Throws on a second unbind, since the first one drops the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.progressBar = null;
    target.tips = null;
    target.title = null;
    target.addButton = null;

    viewAdd.setOnClickListener(null);
    viewAdd = null;

    super.unbind();
  }
}
