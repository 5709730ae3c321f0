/*
 * Stand-in for the maker's third-party sign-in (com.wellevia.global.login; sign-in services are not
 * rebuilt): it signs the device's own account of the platform in, at once: the same id each time
 * for a platform on this device, and a new token each time.
 */
package com.wellevia.global.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.UUID;

public class ThirdAuthManager {
    private static final ThirdAuthManager INSTANCE = new ThirdAuthManager();

    public static ThirdAuthManager getInstance() {
        return INSTANCE;
    }

    public void authorize(Activity activity, final String platform, final ThirdAuthCallback callback) {
        String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        final String openId = platform + "-" + (device == null ? activity.getPackageName() : device);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onLoginSuccess(new ThirdAuthResult(platform, openId, UUID.randomUUID().toString()));
            }
        });
    }
}
