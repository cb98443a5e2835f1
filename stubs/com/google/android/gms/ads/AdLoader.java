/*
 * Stand-in for Google Mobile Ads, which is not served here: no ad is requested, paid for or shown,
 * and nothing is called over a network.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {
    /** Requests nothing: no ad is ever loaded, so neither listener hears back. */
    public void loadAd(AdRequest request) {
    }

    public static class Builder {
        public Builder(Context context, String adUnitId) {
        }

        /**
         * This listener is dropped, unlike the real builder, which calls it with each native ad it
         * loads.
         */
        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader();
        }
    }
}
