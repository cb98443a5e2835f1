/*
 * Holds the colours, typefaces and text sizes a native ad template reads through its getters. Only
 * the main background can be set, via Builder; every other field keeps its default of null or
 * zero.
 */
package com.quatetix.lock.admob.template;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;

public class NativeTemplateStyle {
    /**
     * Background for the whole template; the only field a Builder can change.
     */
    private ColorDrawable mainBackground;
    private Typeface primaryTypeface;
    /**
     * Colours are packed ARGB ints, so the unset value 0 is fully transparent.
     */
    private int primaryTextColor;
    private float primaryTextSize;
    private ColorDrawable primaryBackground;
    private Typeface secondaryTypeface;
    private int secondaryTextColor;
    private float secondaryTextSize;
    private ColorDrawable secondaryBackground;
    private Typeface tertiaryTypeface;
    private int tertiaryTextColor;
    private float tertiaryTextSize;
    private ColorDrawable tertiaryBackground;
    private Typeface ctaTypeface;
    private int ctaTextColor;
    private float ctaTextSize;
    private ColorDrawable ctaBackground;

    public ColorDrawable getPrimaryBackground() {
        return primaryBackground;
    }

    public float getPrimaryTextSize() {
        return primaryTextSize;
    }

    public Typeface getPrimaryTypeface() {
        return primaryTypeface;
    }

    public int getPrimaryTextColor() {
        return primaryTextColor;
    }

    public ColorDrawable getMainBackground() {
        return mainBackground;
    }

    public ColorDrawable getSecondaryBackground() {
        return secondaryBackground;
    }

    public float getSecondaryTextSize() {
        return secondaryTextSize;
    }

    public Typeface getSecondaryTypeface() {
        return secondaryTypeface;
    }

    public int getSecondaryTextColor() {
        return secondaryTextColor;
    }

    public ColorDrawable getTertiaryBackground() {
        return tertiaryBackground;
    }

    public float getTertiaryTextSize() {
        return tertiaryTextSize;
    }

    public Typeface getTertiaryTypeface() {
        return tertiaryTypeface;
    }

    public int getTertiaryTextColor() {
        return tertiaryTextColor;
    }

    public ColorDrawable getCtaBackground() {
        return ctaBackground;
    }

    public float getCtaTextSize() {
        return ctaTextSize;
    }

    public Typeface getCtaTypeface() {
        return ctaTypeface;
    }

    public int getCtaTextColor() {
        return ctaTextColor;
    }


    /**
     * Builder class for Native ad style.
     */
    public static class Builder {
        /**
         * The single style instance this builder fills in; build hands out this same object rather
         * than a copy.
         */
        private NativeTemplateStyle styles;

        public Builder() {
            styles = new NativeTemplateStyle();
        }

        /**
         * Returns the builder so calls can chain, as in new
         * Builder().setBackground(white).build().
         */
        public Builder setBackground(ColorDrawable background) {
            styles.mainBackground = background;
            return this;
        }

        /**
         * Calling build again returns the same object, so setting a background after build changes
         * styles already handed out.
         */
        public NativeTemplateStyle build() {
            return styles;
        }
    }
}
