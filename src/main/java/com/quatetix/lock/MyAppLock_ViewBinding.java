/*
 * Binds the main lock screen's floating action menu, its background overlay and three floating
 * action buttons into the activity's fields, and clears them on unbind. No listeners are attached
 * here, so unbind only nulls fields before the base class releases its own bindings.
 */
package com.quatetix.lock;

import android.view.View;

import butterknife.internal.Utils;

import net.i2p.aurorasl.ext.floatingactionbutton.FloatingActionButton;
import net.i2p.aurorasl.ext.floatingactionbutton.FloatingActionsMenu;

public class MyAppLock_ViewBinding extends AbsActivity_ViewBinding {
  private MyAppLock target;

  public MyAppLock_ViewBinding(MyAppLock target, View source) {
    super(target, source);

    this.target = target;

    target.float_action_menu = Utils.findRequiredViewAsType(source, R.id.float_action_menu, "field 'float_action_menu'", FloatingActionsMenu.class);
    target.black_bg = Utils.findRequiredView(source, R.id.tutorial_slide_bg, "field 'black_bg'");
    // The array holds add, switch profile, switch widget in that order; every lookup is required,
    // so a missing id throws before the array is built.
    target.fabs = Utils.arrayFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.add_profile, "field 'fabs'", FloatingActionButton.class),
        Utils.findRequiredViewAsType(source, R.id.switch_profile, "field 'fabs'", FloatingActionButton.class),
        Utils.findRequiredViewAsType(source, R.id.switch_widget, "field 'fabs'", FloatingActionButton.class));
  }

  @Override
  public void unbind() {
    MyAppLock target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.float_action_menu = null;
    target.black_bg = null;
    target.fabs = null;

    super.unbind();
  }
}
