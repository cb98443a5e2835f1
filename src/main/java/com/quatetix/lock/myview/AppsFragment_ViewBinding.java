/*
 * Binds an AppsFragment to its views: the constructor looks up the swipe-refresh layout and the
 * list by id in the source view and sends each list item click to the fragment's onItemClick with
 * the clicked row view and its position. unbind clears both fields and the click listener and can
 * run only once, because the constructor sets target and unbind sets it to null.
 */
package com.quatetix.lock.myview;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quatetix.lock.R;

public class AppsFragment_ViewBinding implements Unbinder {
  private AppsFragment target;

  private View absListView;

  public AppsFragment_ViewBinding(final AppsFragment target, View source) {
    this.target = target;

    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'refreshLayout'", SwipeRefreshLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.abs_list, "field 'listView' and method 'onItemClick'");
    target.listView = Utils.castView(view, R.id.abs_list, "field 'listView'", ListView.class);
    // Kept so that unbind can remove the click listener after the fragment's listView field has
    // been set to null.
    absListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.onItemClick(itemView, position);
      }
    });
  }

  @Override
  public void unbind() {
    AppsFragment target = this.target;
    // A second unbind finds target already null and throws instead of failing on the listener
    // removal below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refreshLayout = null;
    target.listView = null;

    ((AdapterView<?>) absListView).setOnItemClickListener(null);
    absListView = null;
  }
}
