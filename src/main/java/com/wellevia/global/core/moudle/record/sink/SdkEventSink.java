/*
 * Declares the DFGA reporting calls: platform set-up and restart, upload control, and one method
 * per tracked event, from login and account screens to store purchases and OBB checks.
 * SdkEventRecorder implements it, turning each call into a named event with a string map.
 * RecordCallback is the one-method hook through which fetchRecord reports back.
 */
package com.wellevia.global.core.moudle.record.sink;

import com.brimemex.framework.base.device.MiitSDKListener;

import java.util.Map;

public interface SdkEventSink {
    /**
     * In SdkEventRecorder the listener must be non-null, because its validation method is bound as
     * a method reference while the config is built.
     */
    void initSdk(MiitSDKListener listener);

    void restartSdk();

    void trackStartSdk();

    void trackStartGame();

    void trackLoginSdk(String playerId);

    void trackLoginBegin();

    void trackShowTermsTips();

    void trackClickEnterGameButton();

    void trackClickAgreeAllButton();

    void trackShowLoginView();

    void trackNamedEvent(String eventName);

    void trackLoginSuccess(String loginMode, String playerId, String loginWay);

    void trackLoginFail(String loginMode, String loginWay, String errorInfo);

    /**
     * The map is handed on as is; in SdkEventRecorder it gains versionCode, so callers should not
     * pass an unmodifiable map.
     */
    void trackEventWithParams(String event, Map<String, String> params);

    /**
     * Adds the current user's uid, when user info exists, over any uid already in the map.
     */
    void trackEventWithUid(String event, Map<String, String> params);

    void trackNewLogin(String uid);

    void trackShowNewGuestView(String type, String uid);

    void trackClickCreateButton(String type, String uid, String isSuccess);

    void trackClickCancelButton(String type, String uid);

    /**
     * Pairs a caller-chosen event name with one result value.
     */
    void trackEventResult(String event, String result);

    void trackOpenDeviceView();

    void trackClickDeviceButton();

    void trackClickDeleteDeviceButton(String result);

    void trackClickTermsButton();

    void trackOpenTermsSubpageView(String url, String result);

    void trackOpenHelpView();

    void trackClickHelpButton();

    void trackShowBindView();

    void trackGetLocalLanguages();

    void trackSetLanguage();

    void trackOpenUserCenterBySdkView();

    void trackLogout();

    void trackGetUserInfo();

    void trackGetDeviceTokens();

    void trackLoginByGame();

    void trackGuestLoginByGame();

    void trackNewGuestLoginByGame();

    void trackThirdLoginByGame();

    void trackGuestBindThirdByGame();

    void trackCheckThirdUserByGame();

    void trackOpenPpTipsByGame();

    void trackOpenTermsByGame();

    void trackOpenAiHelpFaqs();

    void trackOpenAiHelpElva();

    /**
     * Reports a network error with no extra parameters and, in SdkEventRecorder, an empty error
     * message.
     */
    void trackNetworkErrorSimple(String api, String errorCode);

    void trackNetworkErrorWithParams(String api, String errorCode, Map<String, String> params);

    void trackCallShareOtherPlatforms(String type);

    void trackShareOtherPlatformsResult(String type, String result);

    void trackClickOtherSettingsButton();

    void trackOpenOtherSettingsView();

    void trackClickDeleteAccountOnOtherSettings();

    void trackClickDeleteTokenButton();

    void trackClickRestoreAccountButton();

    void trackClickDeleteNowButton();

    void trackAgreePushTerms(String uid);

    void trackDisagreePushTerms(String uid);

    void trackClickSetMigrateCodeButton();

    void trackClickSaveMigrateCodeButton();

    void trackClickLoginMigrateCodeLogin();

    void trackClickLoginMigrateCodeLoginTips();

    void trackClickCancelMigrateCodeLoginTips();

    void trackClickPpTipsOnLoginPage();

    void trackOpenTermsWhenLogin(String url, String result);

    void trackOpenPhoneLoginView();

    void trackClickAreaButtonOnPhoneLoginView();

    void trackClickSendButtonOnPhoneLoginView();

    void trackClickLoginButtonOnPhoneLoginView();

    void trackClickNewLoginButton();

    void trackShowFastLoginView();

    void trackOpenFastLoginListView();

    void trackClickFastLoginButton();

    void trackClickFastOtherLoginButton();

    void trackShowUserCenterView();

    void trackClickChangeAccountButton();

    void trackClickBindAccountButton();

    void trackClickNewGuestButton();

    void trackOpenPhoneBindingView();

    void trackClickAreaButtonOnPhoneBindingView();

    void trackClickSendButtonOnPhoneBindingView();

    void trackClickLoginButtonOnPhoneBindingView();

    /**
     * In SdkEventRecorder params must be non-null and modifiable, since url, errorCode and
     * errorMsg are written into it.
     */
    void trackSdkNetworkError(String url, String errorCode, String errorMsg, Map<String, String> params);

    void trackGetAdid(String adId, String time);

    /**
     * Same precondition as trackSdkNetworkError; url is written into params.
     */
    void trackSdkSlowRequest(String url, Map<String, String> params);

    void trackBeginGetProductsToHuawei(String productIdString);

    void trackFinishGetProductsToHuawei(String availableIdString);

    void trackInvalidProductIdToHuawei(String invalidIdString);

    void trackQueryProductErrorToHuawei(String productIdString, String code);

    void trackPayToHuawei(String productId, String uid, String orderId, String result, String errorCode);

    void trackConformOrderToHuawei(String productId, String uid, String result, String errMsg);

    void trackDeleteToHuawei(String productId, String uid, String orderId, String result, String errorCode);

    void trackSupplementOrderToHuawei(String productId, String uid);

    void trackQueryNoConsumeErrorToHuawei(String productId, String error);

    void trackGetObb();

    void trackObbMatch();

    void trackObbUnmatch(String reason);

    /**
     * Starts the DFGA platform (initSdk) and calls back once its device-id validation has finished.
     */
    void fetchRecord(RecordCallback callback);

    /**
     * Sent as an initTime event with adid and time keys.
     */
    void reportInitTime(String adId, String time);

    /**
     * In SdkEventRecorder this only writes a log line and sends nothing.
     */
    void flush();

    /**
     * Sends the stored events now.
     */
    void upload();

    /**
     * Receives the outcome of fetchRecord; SdkEventRecorder passes the fixed string "validated"
     * whenever the platform's validation listener fires.
     */
    interface RecordCallback {
        void onRecord(String result);
    }
}
