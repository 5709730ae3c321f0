/*
 * Adds nothing to ApiCallback; it is made as an anonymous subclass that fixes T, which
 * ApiCallback's dataType needs.
 */
package com.wellevia.global.core.net.request.callback;

import android.app.Activity;

import com.wellevia.global.core.net.callback.base.ApiCallback;

/** The answer to a login. */
public abstract class LoginResponseCallback<T> extends ApiCallback<T> {

    public LoginResponseCallback(Activity activity) {
        super(activity);
    }
}
