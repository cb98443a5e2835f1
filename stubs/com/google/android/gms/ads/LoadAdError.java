/*
 * Stand-in for Google Mobile Ads, which is not served here: no ad is requested, paid for or shown,
 * and nothing is called over a network.
 */
package com.google.android.gms.ads;

public class LoadAdError {
    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
