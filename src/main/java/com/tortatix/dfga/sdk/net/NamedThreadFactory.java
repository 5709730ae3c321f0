/*
 * Names the threads it creates from a prefix plus a counter, e.g. "DfgaHttp-Thread #1", then "#2";
 * a null or empty prefix keeps "Dfga-Thread".
 */
package com.tortatix.dfga.sdk.net;

import android.text.TextUtils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {

    private String namePrefix = "Dfga-Thread";

    /**
     * The AtomicInteger keeps numbers unique when threads are created concurrently.
     */
    private final AtomicInteger threadCount = new AtomicInteger(1);

    public NamedThreadFactory(String namePrefix) {
        if (!TextUtils.isEmpty(namePrefix)) {
            this.namePrefix = namePrefix;
        }
    }

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, namePrefix + " #" + threadCount.getAndIncrement());
    }
}
