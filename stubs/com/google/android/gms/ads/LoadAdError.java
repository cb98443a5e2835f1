/*
 * Stand-in for Google Mobile Ads, which is not served here: no ad is requested, paid for or shown,
 * and nothing is called over a network.
 */
package com.google.android.gms.ads;

public class LoadAdError {
}
