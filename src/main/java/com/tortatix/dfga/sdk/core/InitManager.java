package com.tortatix.dfga.sdk.core;

/**
 * Whether init is over: the server config has been answered, or has failed.
 */
public class InitManager {

    private static final InitManager INSTANCE = new InitManager();
    /**
     * Volatile, so a flag set on one thread is seen by readers on other threads without a lock.
     */
    private volatile boolean finished;

    public static InitManager getInstance() {
        return INSTANCE;
    }

    public boolean hasFinishedInit() {
        return finished;
    }

    public void setFinishedInit(boolean finished) {
        this.finished = finished;
    }
}
