package com.tortatix.dfga.sdk.core;

import android.content.Context;

/**
 * Marks the events written by a debug build: "1" in debug mode, else "0".
 */
public class WriteEventHelper {

    private static final WriteEventHelper INSTANCE = new WriteEventHelper();

    public static WriteEventHelper getInstance() {
        return INSTANCE;
    }

    public String getWriteEvent(Context context) {
        // The config is read on every call, so a later init changes the mark for events built
        // after it.
        return SdkParams.config.debugMode ? "1" : "0";
    }
}
