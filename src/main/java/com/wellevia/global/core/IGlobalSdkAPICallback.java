/*
 * Groups the listener interfaces that the game implements to hear each SDK call's result: init,
 * login, logout, pay, share, the user center and the support chat. GlobalSdkManager holds the
 * login and logout listeners, and LoginInfoStore calls onLoginSuccess.
 */
package com.wellevia.global.core;

/** The callbacks through which the SDK answers the game. */
public interface IGlobalSdkAPICallback {

    interface IInitCallback {
        void finish();
    }

    interface ILoginCallback {
        /**
         * userId, token and timestamp are the LoginBean's values, passed on after LoginInfoStore
         * has stored the account.
         */
        void onLoginSuccess(String userId, String token, String timestamp);

        void onLoginFail(int resultCode, String errorMessage, String errorIpInfo);

        void onDisagreePrivacy();

        void onLoginCancel();
    }

    interface ILogoutCallback {
        void onLogoutSuccess(String desc);

        void onLogoutFail(int resultCode, String errMsg);
    }

    interface IPayCallback {
        void onPayCancel();

        void onPaySuccess();

        void onPayFail(int state, String msg);
    }

    interface IShareCallback {
        void onShareSuccess();

        void onShareCancel();

        void onShareFail();
    }

    interface IOpenUserCenterCallback {
        void onOpenSuccess();

        void onOpenFail();
    }

    interface IOpenAIHelpCallback {
        void onOpenSuccess();

        void onOpenFail();
    }
}
