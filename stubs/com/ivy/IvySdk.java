package com.ivy;

/**
 * Stand-in for the analytics SDK's foreground-time report: it keeps the last total and sends nothing.
 */
public class IvySdk {
    private static long foregroundSeconds;

    public static void reportForegroundSeconds(long seconds) {
        foregroundSeconds = seconds;
    }
}
