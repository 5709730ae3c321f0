/*
 * Stores each emitted string unchanged through SpUtil under KEY_PRIVACY_PAGE, so each new string
 * replaces the last. A stream error is only logged, and any text stored earlier stays.
 */
package com.wellevia.global.core.net.observer;

import android.app.Activity;

import com.wellevia.global.base.util.Logger;
import com.wellevia.global.base.util.SpUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/** Keeps the preloaded privacy policy page, so that the login screen can show it offline. */
public class ConfigPreloader implements Observer<String> {
    /**
     * Any reader of the stored page must use this same key.
     */
    public static final String KEY_PRIVACY_PAGE = "preference_param_privacy_page";

    public ConfigPreloader(Activity activity) {
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(String content) {
        SpUtil.putString(KEY_PRIVACY_PAGE, content);
    }

    @Override
    public void onError(Throwable e) {
        Logger.error("preload failed", e);
    }

    @Override
    public void onComplete() {
    }
}
