/*
 * A plain holder: type picks the screen to go on to, and the other three ints are resource ids for
 * its icon, title and action text.
 */
package com.quatetix.lock.myview;

/**
 * One entry of the result card: a screen to go on to (1 the booster, 2 the cooler, 3 the cleaner).
 */
public class GuideItem {
    public int type;
    public int iconRes;
    public int titleRes;
    public int actionRes;

    public GuideItem(int type, int iconRes, int titleRes, int actionRes) {
        this.type = type;
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.actionRes = actionRes;
    }
}
