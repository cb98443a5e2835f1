/*
 * BaseAdapter base that inflates the given layout only for rows without a recycled view, stores
 * the subclass's holder in the view tag, and passes the scroller's state to bindView so subclasses
 * can skip costly work while scrolling. CListViewScroller calls notifyDataSetChanged once
 * scrolling stops, so visible rows rebind with scrolling false. Subclasses supply getCount,
 * createHolder and bindView.
 */
package com.quatetix.api.lib.controller;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quatetix.api.lib.Utils;

public abstract class CListViewAdaptor extends BaseAdapter {

    int layoutResId;
    CListViewScroller scroller;
    public CListViewAdaptor(CListViewScroller scroller, int layoutResId) {
      this.layoutResId = layoutResId;
      this.scroller = scroller;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // An out-of-range position is logged and returns convertView unchanged, which may be null.
        if (position >= getCount()) {
            Utils.logError("position " + position + " getCount " + getCount());
            return convertView;
        }
        View v= convertView;
        Object holder = null;
        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            v = inflater.inflate(layoutResId, parent,false);
            holder = createHolder(v );
            v.setTag(holder);
         } else{
             holder = v.getTag();
        }

         boolean isScrolling = scroller != null && scroller.isScrolling();

         bindView(position, holder, isScrolling );

         return v;
    };
    protected abstract Object createHolder(View v);
    protected abstract void bindView(int position, Object holder, boolean scrolling);


    @Override
    public Object getItem(int pos) {
        // Items are never returned, and each row's id is its position.
        return null;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

}
