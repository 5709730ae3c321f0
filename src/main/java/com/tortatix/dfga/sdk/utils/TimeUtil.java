package com.tortatix.dfga.sdk.utils;

public class TimeUtil {

    /**
     * The time in milliseconds that is the given number of days before now.
     */
    public static long daysAgo(int days) {
        // 24L keeps the product in long arithmetic. In int it would overflow beyond 24 days, since
        // 25 days is 2,160,000,000 ms.
        return System.currentTimeMillis() - days * 24L * 60 * 60 * 1000;
    }
}
