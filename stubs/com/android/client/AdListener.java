package com.android.client;

/**
 * Stand-in for the ad SDK's listener (see AndroidSdk): callbacks are empty and overridable.
 */
public class AdListener {
    public void onAdShown() {
    }
}
