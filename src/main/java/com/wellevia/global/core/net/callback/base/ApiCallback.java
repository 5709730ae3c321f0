/*
 * Turns each string that an RxJava source emits into exactly one of two calls. onNext parses the
 * string as a JSON object, and when its "code" is 0 it maps "data" with Gson to the subclass's T
 * and calls onSuccess. A non-zero or missing code, text that doesn't parse, and stream errors all
 * go to onError(int, String). dataType walks up from the runtime class to the first parameterized
 * superclass, so a subclass must fix T, as an anonymous class does.
 */
package com.wellevia.global.core.net.callback.base;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Reads a server answer {"code": 0, "msg": ..., "data": ...}: onSuccess with data as T, or onError with
 * the server's code and message (-1 when the server can't be reached).
 */
public abstract class ApiCallback<T> implements Observer<String> {
    protected final Activity mActivity;

    public ApiCallback(Activity activity) {
        mActivity = activity;
    }

    protected abstract String setTag();

    protected abstract void onError(int code, String errorMsg);

    protected abstract void onSuccess(T data);

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(String json) {
        JsonObject answer;
        try {
            answer = JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            // Text that isn't a JSON object also lands here, since getAsJsonObject throws
            // IllegalStateException, a RuntimeException; the tag is put in front of the message.
            onError(-1, setTag() + ": " + e.getMessage());
            return;
        }
        // A missing "code" is treated as -1, the same value used for parse and stream failures.
        int code = answer.has("code") ? answer.get("code").getAsInt() : -1;
        if (code != 0) {
            onError(code, answer.has("msg") ? answer.get("msg").getAsString() : "");
            return;
        }
        // Code 0 without "data" still counts as success, with null; e.g. {"code":0} calls
        // onSuccess(null).
        onSuccess(answer.has("data") ? new Gson().<T>fromJson(answer.get("data"), dataType()) : null);
    }

    @Override
    public void onError(Throwable e) {
        onError(-1, setTag() + ": " + e.getMessage());
    }

    @Override
    public void onComplete() {
    }

    /** T as the subclass names it, e.g. LoginBean for new LoginResponseCallback<LoginBean>(...) {...}. */
    private Type dataType() {
        // Only the first parameterized superclass counts, so its first type argument must be the
        // concrete data type.
        Type type = getClass().getGenericSuperclass();
        while (!(type instanceof ParameterizedType)) {
            type = ((Class<?>) type).getGenericSuperclass();
        }
        return ((ParameterizedType) type).getActualTypeArguments()[0];
    }
}
