package com.wellevia.global.base;

import android.content.Context;

/** The application context for the SDK's helpers; set by GlobalSDKUIPlatform.initSdk. */
public class AppContext {
    private static Context context;

    public static void init(Context context) {
        // Keeps the application context, never the activity, so no activity is held after it
        // finishes.
        AppContext.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
