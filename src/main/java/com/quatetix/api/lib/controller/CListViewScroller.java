/*
 * Replaces the list's scroll listener to track whether it is scrolling; on reaching idle it clears
 * the flag and refreshes the adapter so rows bound during scrolling rebind.
 */
package com.quatetix.api.lib.controller;

import android.widget.AbsListView;

import com.quatetix.api.lib.Utils;

public class CListViewScroller {
    //实现一个listview scroller
    boolean scrolling  =false;
    public CListViewScroller(AbsListView lv) {
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any non-idle state, touch scroll or fling, counts as scrolling.
                if (scrollState == SCROLL_STATE_IDLE)
                {
                    scrolling = false;
                    Utils.refreshListView(view);
                }
                else {
                    scrolling = true;
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }
    public boolean isScrolling() {
        return scrolling;
    }
}
