/*
 * Binds ExploresFolder's annotated views by id, casting gridView and loadingBar to their types,
 * and attaches a debounced click listener to the add view that calls onActionAdd. unbind clears
 * those fields and the listener, and throws if it is called a second time.
 */
package com.quatetix.lock;

import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ExploresFolder_ViewBinding extends AbsActivity_ViewBinding {
  private ExploresFolder target;

  private View addView;

  public ExploresFolder_ViewBinding(final ExploresFolder target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.gridView = Utils.findRequiredViewAsType(source, R.id.abs_list, "field 'gridView'", GridView.class);
    target.loadingBar = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loadingBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.add, "field 'addButton' and method 'onActionAdd'");
    target.addButton = view;
    // A separate reference is kept because ExploresFolder may set addButton to null, and unbind
    // still needs the view to remove its listener.
    addView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onActionAdd();
      }
    });
    target.tipsTextView = Utils.findRequiredView(source, R.id.tips, "field 'tipsTextView'");
    target.root = Utils.findRequiredView(source, R.id.main, "field 'root'");
  }

  @Override
  public void unbind() {
    ExploresFolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.gridView = null;
    target.loadingBar = null;
    target.addButton = null;
    target.tipsTextView = null;
    target.root = null;

    addView.setOnClickListener(null);
    addView = null;

    super.unbind();
  }
}
