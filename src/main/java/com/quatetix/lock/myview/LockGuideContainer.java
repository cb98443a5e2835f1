/*
 * A vertical list of guide rows (boost RAM, cool CPU, clean). Each row is a LockGuideItem inflated
 * from a layout and bound to a GuideItem and a click callback.
 */
package com.quatetix.lock.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.quatetix.lock.R;

import java.util.Arrays;
import java.util.List;

public class LockGuideContainer extends LinearLayout {

    /**
     * Types 1 to 3 map to the RAM, cooling and cleaning screens that LockGuideItem launches.
     */
    private List<GuideItem> getGuideItems() {
        return Arrays.asList(
                new GuideItem(1, R.drawable.ic_4, R.string.ram, R.string.actionBoost),
                new GuideItem(2, R.drawable.ic_6, R.string.cpuCool, R.string.actionCool),
                new GuideItem(3, R.drawable.ic_5, R.string.cleanTitle, R.string.actionClean)
        );
    }

    public interface IGuideItemCallback {
        void onGuideItemClick(int type);
    }

    public LockGuideContainer(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public LockGuideContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
    }

    /**
     * Every type except exclude gets a row, so passing 0 shows all three. Rows are appended, so a
     * second call adds another set. Each row is added before bind so its posted setup runs on an
     * attached view.
     */
    public void addGuideItems(int exclude, IGuideItemCallback callback) {
        List<GuideItem> items = getGuideItems();
        for (GuideItem i : items) {
            if (i.type != exclude) {
                LockGuideItem li = (LockGuideItem) LayoutInflater.from(getContext()).inflate(R.layout.view_lock_guide_item, this, false);
                addView(li);
                li.bind(i, callback);
            }
        }
    }
}
