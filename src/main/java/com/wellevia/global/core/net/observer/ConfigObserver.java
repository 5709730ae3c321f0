/*
 * Parses each emitted string as a JSON object and reports it to the ConfigCallback. A code of 0
 * with a "data" member is mapped by Gson to GetConfigBean and passed to onSuccess; every other
 * answer, and every failure, reaches onFail.
 */
package com.wellevia.global.core.net.observer;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wellevia.global.core.bean.GetConfigBean;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/** Reads the server's config answer: {"code": 0, "msg": ..., "data": config}. */
public class ConfigObserver implements Observer<String> {
    private final ConfigCallback callback;

    public interface ConfigCallback {
        void onFail(int errorCode, String errorMsg);

        void onSuccess(GetConfigBean data);
    }

    public ConfigObserver(Activity activity, ConfigCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(String json) {
        try {
            JsonObject answer = JsonParser.parseString(json).getAsJsonObject();
            int code = answer.has("code") ? answer.get("code").getAsInt() : -1;
            // Unlike ApiCallback, a missing "data" is a failure here and keeps the server's code;
            // e.g. {"code":0} gives onFail(0, "").
            if (code != 0 || !answer.has("data")) {
                callback.onFail(code, answer.has("msg") ? answer.get("msg").getAsString() : "");
                return;
            }
            callback.onSuccess(new Gson().fromJson(answer.get("data"), GetConfigBean.class));
        } catch (RuntimeException e) {
            // Parse and mapping errors come here as -1 with the exception's toString, and so does
            // a RuntimeException thrown by callback.onSuccess inside the try.
            callback.onFail(-1, e.toString());
        }
    }

    @Override
    public void onError(Throwable e) {
        callback.onFail(-1, e.toString());
    }

    @Override
    public void onComplete() {
    }
}
