/*
 * Accepts a foreground-time figure and drops it.
 */
package com.ivy;

/**
 * Stand-in for the analytics SDK's foreground-time report: it sends nothing.
 */
public class IvySdk {
    public static void reportForegroundSeconds(long seconds) {
    }
}
