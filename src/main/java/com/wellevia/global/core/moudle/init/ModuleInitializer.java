package com.wellevia.global.core.moudle.init;

import com.wellevia.global.core.moudle.record.LoginRecorder;

/** Starts the SDK's modules once the config is applied: the ad-attribution events. */
public class ModuleInitializer {
    private static boolean initialized;

    public static synchronized void init() {
        if (initialized) {
            return;
        }
        // Set before the calls, so a later init returns at once even if one of them threw.
        initialized = true;
        LoginRecorder.getAdSink().initAdSdk();
        LoginRecorder.getAdSink().trackOpen();
    }
}
