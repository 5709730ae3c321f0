/* Stand-in for the maker's third-party sign-in (not rebuilt): its callback. */
package com.wellevia.global.login;

public interface ThirdAuthCallback {
    void onLoginSuccess(ThirdAuthResult authResult);

    void onLoginFail(Throwable e);

    void onLoginCancel();
}
