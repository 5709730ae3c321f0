package com.wellevia.global.base.net.observer;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/** An observer of one string result: onSuccess with the value, onFailure with the error's message. */
public abstract class ResultCallback implements Observer<String> {

    protected abstract String getTag();

    protected abstract void onSuccess(String message);

    protected abstract void onFailure(String error);

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(String s) {
        // Each value goes to onSuccess; completion and subscription are ignored.
        onSuccess(s);
    }

    @Override
    public void onError(Throwable e) {
        // The tag prefixes the text, e.g. "login: timeout"; a null message shows as "null".
        onFailure(getTag() + ": " + e.getMessage());
    }

    @Override
    public void onComplete() {
    }
}
