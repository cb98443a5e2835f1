/*
 * A FrameLayout for a native ad; setStyles copies only the style's main background and only when
 * it has one, so null keeps the current background, and setNativeAd stores the ad in a field.
 */
package com.quatetix.lock.admob.template;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * The card a native ad is shown in (layout template_medium), styled by a NativeTemplateStyle.
 */
public class TemplateView extends FrameLayout {
    private NativeAd nativeAd;

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStyles(NativeTemplateStyle styles) {
        if (styles.getMainBackground() != null) {
            setBackground(styles.getMainBackground());
        }
    }

    public void setNativeAd(NativeAd ad) {
        nativeAd = ad;
    }
}
