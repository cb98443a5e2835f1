/*
 * Connects PicturesViewer's fields to views found in the given layout and routes clicks on the
 * encrypt view to its onAction method; unbind undoes this so the views no longer hold on to the
 * activity.
 */
package com.quatetix.lock;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PicturesViewer_ViewBinding extends AbsActivity_ViewBinding {
  private PicturesViewer target;

  private View encryptButton;

  public PicturesViewer_ViewBinding(PicturesViewer target, View source) {
    super(target, source);

    this.target = target;

    // Optional lookups leave a field null when the id is absent from the layout, so code reading
    // these fields must allow for null.
    target.bottomAB = Utils.findOptionalViewAsType(source, R.id.bottom_action_bar , "field 'bottomAB'", LinearLayout.class);
    target.topAB = Utils.findOptionalViewAsType(source, R.id.action_bar , "field 'topAB'", FrameLayout.class);
    target.pager = Utils.findOptionalViewAsType(source, R.id.viewer , "field 'pager'", ViewPager.class);
    target.title = Utils.findOptionalViewAsType(source, R.id.title , "field 'title'", TextView.class);
    // Required lookup: binding fails here if the layout lacks this view.
    View encrypt = Utils.findRequiredView(source, R.id.encrypt , "method 'onAction'");
    this.encryptButton = encrypt;
    encrypt.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onAction();
      }
    });
  }

  @Override
  public void unbind() {
    PicturesViewer target = this.target;
    // A second unbind call is rejected because the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bottomAB = null;
    target.topAB = null;
    target.pager = null;
    target.title = null;

    // Dropping the listener releases the anonymous class that still refers to the target.
    encryptButton.setOnClickListener(null);
    this.encryptButton = null;

    super.unbind();
  }
}
