/*
 * Wires the Modes screen's views and handlers into the activity after the base binding runs, and
 * tears them down again. The constructor finds three required views by id and stores them in the
 * target's fields. It forwards add-button clicks and list-item clicks into the activity. unbind
 * works once: it nulls the fields, detaches both listeners through the saved views, then releases
 * the base bindings.
 */
package com.quatetix.lock;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class Modes_ViewBinding extends AbsActivity_ViewBinding {
  /**
   * Held only until unbind; null afterwards marks the binding as cleared.
   */
  private Modes target;

  /**
   * Kept so unbind can detach the click listener without a second lookup.
   */
  private View addButtonView;

  private View listClickView;

  public Modes_ViewBinding(final Modes target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Throws if the layout lacks this id; the description string names the field and method in
    // that error.
    view = Utils.findRequiredView(source, R.id.add_profile, "field 'actionButton' and method 'onButtonClicked'");
    target.actionButton = Utils.castView(view, R.id.add_profile, "field 'actionButton'", Button.class);
    addButtonView = view;
    // Debounced, so a rapid double tap reaches onButtonClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.abs_list, "field 'listView' and method 'onItemClick'");
    target.listView = Utils.castView(view, R.id.abs_list, "field 'listView'", ListView.class);
    listClickView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // Only the tapped row's view and position are passed on; the parent and row id are
        // dropped.
        target.onItemClick(itemView, position);
      }
    });
    // No listener is attached here, so unbind only clears this field.
    target.enterEdit = Utils.findRequiredViewAsType(source, R.id.edit_mode, "field 'enterEdit'", ImageButton.class);
  }

  @Override
  public void unbind() {
    Modes target = this.target;
    // A second unbind fails fast instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actionButton = null;
    target.listView = null;
    target.enterEdit = null;

    addButtonView.setOnClickListener(null);
    addButtonView = null;
    ((AdapterView<?>) listClickView).setOnItemClickListener(null);
    listClickView = null;

    // Base bindings are released last, after this class has cleared its own state.
    super.unbind();
  }
}
