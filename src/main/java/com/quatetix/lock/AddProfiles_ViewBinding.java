/*
 * Extends the base binding by attaching a debounced click listener to the save view that calls
 * onSave. unbind detaches it before the base unbind clears the shared fields.
 */
package com.quatetix.lock;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AddProfiles_ViewBinding extends AbsActivity_ViewBinding {
  private AddProfiles target;

  private View saveButton;

  public AddProfiles_ViewBinding(AddProfiles target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks R.id.save, so saveButton is never null when
    // unbind runs.
    view = Utils.findRequiredView(source, R.id.save, "method 'onSave'");
    saveButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSave();
      }
    });
  }

  @Override
  public void unbind() {
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    saveButton.setOnClickListener(null);
    saveButton = null;

    super.unbind();
  }
}
