/*
 * Failure count held in memory and shared by all callers; the threshold counts as reached from the
 * tenth increment until reset.
 */
package com.tortatix.dfga.sdk.cache;

public class FailureCounter {

    private static int count;

    public static synchronized void increment() {
        count++;
    }

    public static synchronized boolean isThresholdReached() {
        return count >= 10;
    }

    public static synchronized void reset() {
        count = 0;
    }
}
