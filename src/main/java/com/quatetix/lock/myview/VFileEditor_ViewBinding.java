/*
 * Wires VFileEditor to its layout for ButterKnife, which VFileEditor's ButterKnife.bind call
 * locates by class name. The constructor finds each required view by id, stores the ones the
 * editor keeps as fields, and installs listeners that forward to its handler methods. unbind
 * undoes each step, so the views no longer point back at the editor.
 */
package com.quatetix.lock.myview;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quatetix.lock.R;

public class VFileEditor_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; null marks the bindings as already released.
   */
  private VFileEditor target;

  private View viewAbsList;

  private View viewEditMode;

  private View viewSelectAll;

  private View viewEncrypt;

  private View viewDelete;

  public VFileEditor_ViewBinding(final VFileEditor target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent, and the description string names the field and
    // methods in that error.
    view = Utils.findRequiredView(source, R.id.abs_list, "field 'gridView', method 'onItemClick', and method 'onItemLongClick'");
    // castView throws if the view is not an AbsListView.
    target.gridView = Utils.castView(view, R.id.abs_list, "field 'gridView'", AbsListView.class);
    viewAbsList = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.onItemClick(position);
      }
    });
    ((AdapterView<?>) view).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView<?> parent, View itemView, int position, long id) {
        return target.onItemLongClick(position);
      }
    });
    target.actionBar = Utils.findRequiredView(source, R.id.bottom_action_bar, "field 'actionBar'");
    view = Utils.findRequiredView(source, R.id.edit_mode, "field 'editButton' and method 'toggleEditMode'");
    target.editButton = view;
    viewEditMode = view;
    // DebouncingOnClickListener drops repeat clicks that arrive before it re-enables itself on the
    // main thread, so a quick double tap calls toggleEditMode once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.toggleEditMode();
      }
    });
    view = Utils.findRequiredView(source, R.id.select_all, "method 'selectAll'");
    viewSelectAll = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.selectAll();
      }
    });
    view = Utils.findRequiredView(source, R.id.encrypt, "method 'onEncryptButtonClicked'");
    viewEncrypt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onEncryptButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.del, "method 'onDelete'");
    viewDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onDelete();
      }
    });
  }

  @Override
  public void unbind() {
    VFileEditor target = this.target;
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.gridView = null;
    target.actionBar = null;
    target.editButton = null;

    ((AdapterView<?>) viewAbsList).setOnItemClickListener(null);
    ((AdapterView<?>) viewAbsList).setOnItemLongClickListener(null);
    // Listeners are removed before the references are dropped so the views stop holding the
    // editor.
    viewAbsList = null;
    viewEditMode.setOnClickListener(null);
    viewEditMode = null;
    viewSelectAll.setOnClickListener(null);
    viewSelectAll = null;
    viewEncrypt.setOnClickListener(null);
    viewEncrypt = null;
    viewDelete.setOnClickListener(null);
    viewDelete = null;
  }
}
