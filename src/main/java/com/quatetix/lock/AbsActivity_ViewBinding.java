/*
 * Binds AbsActivity's views from a source view hierarchy. The upgrade button, if present, gets a
 * debounced click listener that calls onUpgrade, and the two LinearLayouts are looked up as
 * optional fields. unbind clears those fields and the listener, and a second call throws because
 * the first one nulls the activity reference.
 */
package com.quatetix.lock;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AbsActivity_ViewBinding implements Unbinder {
  private AbsActivity activity;

  private View upgradeButton;

  public AbsActivity_ViewBinding(AbsActivity activity, View source) {
    this.activity = activity;
    View view;
    view = source.findViewById(R.id.upgrade);
    activity.upgrade = Utils.castView(view, R.id.upgrade, "field 'upgrade'", ImageButton.class);
    // This null check makes the upgrade button optional: without it in the layout, no listener is
    // attached and unbind skips it.
    if (view != null) {
      upgradeButton = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          activity.onUpgrade();
        }
      });
    }
    activity.helpScrollView = Utils.findOptionalViewAsType(source, R.id.help_scroll_view, "field 'helpScrollView'", LinearLayout.class);
    activity.shareBar = Utils.findOptionalViewAsType(source, R.id.share_bar, "field 'shareBar'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    AbsActivity target = this.activity;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    target.upgrade = null;
    target.helpScrollView = null;
    target.shareBar = null;

    if (upgradeButton != null) {
      upgradeButton.setOnClickListener(null);
      upgradeButton = null;
    }
  }
}
