/*
 * Adds one optional VideoView to the picture viewer's bindings: the superclass constructor binds
 * its fields first, then this looks up the video preview, and unbind clears it before the
 * superclass unbinds.
 */
package com.quatetix.lock;

import android.view.View;
import android.widget.VideoView;

import butterknife.internal.Utils;

public class VideoesViewer_ViewBinding extends PicturesViewer_ViewBinding {
  private VideoesViewer target;

  public VideoesViewer_ViewBinding(VideoesViewer target, View source) {
    super(target, source);

    this.target = target;

    target.vv = Utils.findOptionalViewAsType(source, R.id.video_preview, "field 'vv'", VideoView.class);
  }

  @Override
  public void unbind() {
    VideoesViewer target = this.target;
    // Unbinding works once, because target is nulled here and a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vv = null;

    super.unbind();
  }
}
