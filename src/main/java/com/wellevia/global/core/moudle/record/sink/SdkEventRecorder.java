/*
 * Reports SDK, login, account, store and OBB events to the DfgaPlatform singleton. initSdk builds
 * a DfgaConfig for task 4 from resources, app info and ids kept in SpUtil preferences, then hands
 * it to initAppInfo; fetchRecord reruns that set-up and relays the validation callback. Every
 * track method except the two trackNetworkError ones ends in sendEvent, which adds the version
 * code, logs and uploads under task 4. Those two go through sendNetworkError to uploadNetError
 * instead. The only state is the context captured at construction.
 */
package com.wellevia.global.core.moudle.record.sink;

import android.content.Context;

import com.brimemex.framework.base.device.MiitSDKListener;
import com.tortatix.dfga.sdk.AccessType;
import com.tortatix.dfga.sdk.DfgaConfig;
import com.tortatix.dfga.sdk.DfgaPlatform;
import com.wellevia.global.base.AppContext;
import com.wellevia.global.base.resource.ResourceHelper;
import com.wellevia.global.base.util.Logger;
import com.wellevia.global.base.util.SpUtil;
import com.wellevia.global.core.app.AppInfoUtil;
import com.wellevia.global.core.bean.UserInfo;
import com.wellevia.global.core.config.AIHelpConfigManager;
import com.wellevia.global.core.utils.DomainUtil;
import com.wellevia.global.core.utils.DeviceUtil;

import java.util.HashMap;
import java.util.Map;

public class SdkEventRecorder implements SdkEventSink {
    /**
     * Captured once at construction, so AppContext must already hold the context when the recorder
     * is created; every DFGA call below uses this same value.
     */
    private Context context = AppContext.getContext();

    @Override
    public void initSdk(MiitSDKListener listener) {
        // The appId resource must be a plain decimal integer, or parseInt throws
        // NumberFormatException before anything is configured.
        int appId = Integer.parseInt(ResourceHelper.getString(context, "appId"));
        String taskVersion = "2.0.1";

        // The resource app id fills both app-id fields and the channel id fills both channel and
        // media id. Task id 4 is the same literal that sendEvent and sendNetworkError pass. Ad and
        // AppsFlyer ids are read from preferences at the moment this runs, so a later change
        // reaches the config only through another initSdk call.
        DfgaConfig.Builder builder =
                new DfgaConfig.Builder()
                        .setTaskId(4)
                        .setAppId(appId)
                        .setOneAppId(appId)
                        .setChannelId(AppInfoUtil.getChannelId(context))
                        .setPlatform(AppInfoUtil.getPlatform(context))
                        .setMediaId(AppInfoUtil.getChannelId(context))
                        .setTaskVersion(taskVersion)
                        .setAccessType(AccessType.OVERSEA)
                        .setAdId(SpUtil.getString("preference_param_advertising_id"))
                        .setAfId(SpUtil.getString("preference_param_appsflyer_id"))
                        .setClientLogDomain(DomainUtil.getClientLogDomain())
                        .setLogxDomain(DomainUtil.getLogxDomain())
                        .setMiitSDKListener(listener::onMiitSDKFinishValidation)
                        .setDebugMode(Logger.isDebug())
        ;

        // The listener method reference is bound while the builder chain runs, so a null listener
        // throws NullPointerException before initAppInfo is reached.
        DfgaPlatform.getInstance().initAppInfo(context, builder.builder());
    }

    @Override
    public void fetchRecord(final RecordCallback callback) {
        // Each call re-runs the whole initSdk set-up; the callback receives the fixed string
        // "validated" whenever the platform reports that validation has finished.
        initSdk(new MiitSDKListener() {
            @Override
            public void onMiitSDKFinishValidation() {
                callback.onRecord("validated");
            }
        });
    }

    @Override
    public void reportInitTime(String adId, String time) {
        // Same two keys as trackGetAdid, told apart only by the event name.
        Map<String, String> eventParams = new HashMap<>(3);
        eventParams.put("adid", adId);
        eventParams.put("time", time);
        sendEvent("initTime", eventParams);
    }

    /**
     * DfgaPlatform stores each event as it is recorded, so nothing is held here to flush.
     */
    @Override
    public void flush() {
        Logger.log("dfga flush: events are stored as they are recorded");
    }

    @Override
    public void upload() {
        // The identical onRestart call that restartSdk makes, with the same stored context.
        DfgaPlatform.getInstance().onRestart(context);
    }

    @Override
    public void restartSdk() {
        DfgaPlatform.getInstance().onRestart(context);
    }

    @Override
    public void trackStartSdk() {
        // Parameterless events go through sendNamedEvent, so trackStartSdk uploads startSDK with a
        // map holding only versionCode.
        sendNamedEvent("startSDK");
    }

    @Override
    public void trackStartGame() {
        sendNamedEvent("startGame");
    }

    @Override
    public void trackLoginSdk(String playerId) {
        // playerId is sent under the uid key, as in trackNewLogin, trackAgreePushTerms and
        // trackDisagreePushTerms.
        Map<String, String> eventParams = new HashMap<>(2);
        eventParams.put("uid", playerId);
        sendEvent("loginSDK", eventParams);
    }

    @Override
    public void trackLoginBegin() {
        sendNamedEvent("loginBegin");
    }

    @Override
    public void trackShowTermsTips() {
        sendNamedEvent("showTermsTips");
    }

    @Override
    public void trackClickEnterGameButton() {
        sendNamedEvent("clickEnterGameButton");
    }

    @Override
    public void trackClickAgreeAllButton() {
        sendNamedEvent("clickAgreeAllButton");
    }

    @Override
    public void trackShowLoginView() {
        sendNamedEvent("showLoginView");
    }

    @Override
    public void trackNamedEvent(String eventName) {
        // The caller chooses the event name; the parameters are only versionCode, as for the
        // fixed-name events.
        sendNamedEvent(eventName);
    }

    @Override
    public void trackOpenPhoneLoginView() {
        sendNamedEvent("openPhoneLoginView");
    }

    @Override
    public void trackClickAreaButtonOnPhoneLoginView() {
        sendNamedEvent("clickAreaButtonOnPhoneLoginView");
    }

    @Override
    public void trackClickSendButtonOnPhoneLoginView() {
        sendNamedEvent("clickSendButtonOnPhoneLoginView");
    }

    @Override
    public void trackClickLoginButtonOnPhoneLoginView() {
        sendNamedEvent("clickLoginButtonOnPhoneLoginView");
    }

    @Override
    public void trackOpenPhoneBindingView() {
        sendNamedEvent("openPhoneBindingView");
    }

    @Override
    public void trackClickAreaButtonOnPhoneBindingView() {
        sendNamedEvent("clickAreaButtonOnPhoneBingingView");
    }

    @Override
    public void trackClickSendButtonOnPhoneBindingView() {
        sendNamedEvent("clickSendButtonOnPhoneBindingView");
    }

    @Override
    public void trackClickLoginButtonOnPhoneBindingView() {
        sendNamedEvent("clickLoginButtonOnPhoneBindingView");
    }

    @Override
    public void trackLoginSuccess(String loginMode, String playerId, String loginWay) {
        // loginMode goes under type and loginWay under loginway; the failure event reuses these
        // keys, drops uid and adds error.
        Map<String, String> eventParams = new HashMap<>(4);
        eventParams.put("type", loginMode);
        eventParams.put("uid", playerId);
        eventParams.put("loginway", loginWay);
        sendEvent("loginSuccessSDK", eventParams);
    }

    @Override
    public void trackLoginFail(String loginMode, String loginWay, String errorInfo) {
        Map<String, String> eventParams = new HashMap<>(4);
        eventParams.put("type", loginMode);
        eventParams.put("loginway", loginWay);
        eventParams.put("error", errorInfo);
        sendEvent("loginFailSDK", eventParams);
    }

    @Override
    public void trackShowFastLoginView() {
        sendNamedEvent("showFastLoginView");
    }

    @Override
    public void trackOpenFastLoginListView() {
        sendNamedEvent("openFastLoginListView");
    }

    @Override
    public void trackClickFastLoginButton() {
        sendNamedEvent("clickFastLoginButton");
    }

    @Override
    public void trackClickFastOtherLoginButton() {
        sendNamedEvent("clickFastOtherLoginButton");
    }

    @Override
    public void trackClickDeleteTokenButton() {
        sendNamedEvent("clickDeleteTokenButton");
    }

    @Override
    public void trackClickNewLoginButton() {
        sendNamedEvent("clickNewLoginButton");
    }

    @Override
    public void trackShowUserCenterView() {
        sendNamedEvent("showUserCenterView");
    }

    @Override
    public void trackClickChangeAccountButton() {
        sendNamedEvent("clickChangeAccountButton");
    }

    @Override
    public void trackClickBindAccountButton() {
        sendNamedEvent("clickBindAccountButton");
    }

    @Override
    public void trackClickNewGuestButton() {
        sendNamedEvent("clickNewGuestButton");
    }

    @Override
    public void trackClickDeviceButton() {
        sendNamedEvent("clickDeviceButton");
    }

    @Override
    public void trackClickTermsButton() {
        sendNamedEvent("clickTermsButton");
    }

    @Override
    public void trackClickHelpButton() {
        sendNamedEvent("clickHelpButton");
    }

    @Override
    public void trackShowBindView() {
        sendNamedEvent("showBindView");
    }

    @Override
    public void trackEventResult(String event, String result) {
        // The event name comes from the caller; result is the only key besides versionCode.
        Map<String, String> eventParams = new HashMap<>(2);
        eventParams.put("result", result);
        sendEvent(event, eventParams);
    }

    @Override
    public void trackShowNewGuestView(String type, String uid) {
        Map<String, String> eventParams = new HashMap<>(3);
        eventParams.put("type", type);
        eventParams.put("uid", uid);
        sendEvent("showNewGuestView", eventParams);
    }

    @Override
    public void trackClickCreateButton(String type, String uid, String isSuccess) {
        // isSuccess goes under the same result key that the other outcome events use.
        Map<String, String> eventParams = new HashMap<>(4);
        eventParams.put("type", type);
        eventParams.put("uid", uid);
        eventParams.put("result", isSuccess);
        sendEvent("clickCreateButton", eventParams);
    }

    @Override
    public void trackClickCancelButton(String type, String uid) {
        Map<String, String> eventParams = new HashMap<>(3);
        eventParams.put("type", type);
        eventParams.put("uid", uid);
        sendEvent("clickCancelButton", eventParams);
    }

    @Override
    public void trackOpenDeviceView() {
        sendNamedEvent("openDeviceView");
    }

    @Override
    public void trackClickDeleteDeviceButton(String result) {
        Map<String, String> eventParams = new HashMap<>(2);
        eventParams.put("result", result);
        sendEvent("clickDeleteDeviceButton", eventParams);
    }

    @Override
    public void trackGetLocalLanguages() {
        // These event names carry a call prefix, e.g. trackGetLocalLanguages uploads
        // callgetLocalLanguages; the string literal, not the method name, is the key the platform
        // receives.
        sendNamedEvent("callgetLocalLanguages");
    }

    @Override
    public void trackSetLanguage() {
        sendNamedEvent("callsetLanguage");
    }

    @Override
    public void trackOpenUserCenterBySdkView() {
        sendNamedEvent("callopenUserCenterBySdkView");
    }

    @Override
    public void trackLogout() {
        sendNamedEvent("calllogout");
    }

    @Override
    public void trackGetUserInfo() {
        sendNamedEvent("callgetUserInfo");
    }

    @Override
    public void trackGetDeviceTokens() {
        sendNamedEvent("callgetDeviceTokens");
    }

    @Override
    public void trackLoginByGame() {
        sendNamedEvent("callloginByGame");
    }

    @Override
    public void trackGuestLoginByGame() {
        sendNamedEvent("callguestLoginByGame");
    }

    @Override
    public void trackNewGuestLoginByGame() {
        sendNamedEvent("callnewGuestLoginByGame");
    }

    @Override
    public void trackThirdLoginByGame() {
        sendNamedEvent("callthirdLoginByGame");
    }

    @Override
    public void trackGuestBindThirdByGame() {
        sendNamedEvent("callguestBindThirdByGame");
    }

    @Override
    public void trackCheckThirdUserByGame() {
        sendNamedEvent("callcheckThirdUserByGame");
    }

    @Override
    public void trackOpenPpTipsByGame() {
        sendNamedEvent("callopenPPTipsByGame");
    }

    @Override
    public void trackOpenTermsByGame() {
        sendNamedEvent("callopenTermsByGame");
    }

    @Override
    public void trackOpenTermsSubpageView(String url, String result) {
        // Sends url and result, the same two keys trackOpenTermsWhenLogin uses under another event
        // name.
        Map<String, String> eventParams = new HashMap<>(3);
        eventParams.put("url", url);
        eventParams.put("result", result);
        sendEvent("openTermsSubpageView", eventParams);
    }

    @Override
    public void trackOpenHelpView() {
        sendNamedEvent("openHelpView");
    }

    @Override
    public void trackCallShareOtherPlatforms(String type) {
        Map<String, String> eventParams = new HashMap<>(2);
        eventParams.put("type", type);
        sendEvent("callShareOtherPlatforms", eventParams);
    }

    @Override
    public void trackShareOtherPlatformsResult(String type, String result) {
        Map<String, String> eventParams = new HashMap<>(3);
        eventParams.put("type", type);
        eventParams.put("result", result);
        sendEvent("shareOtherPlatformsResult", eventParams);
    }

    @Override
    public void trackOpenAiHelpFaqs() {
        sendNamedEvent("callopenAIHelpFAQS");
    }

    @Override
    public void trackOpenAiHelpElva() {
        sendNamedEvent("callopenAIHelpElva");
    }

    @Override
    public void trackNewLogin(String playerId) {
        Map<String, String> eventParams = new HashMap<>(2);
        eventParams.put("uid", playerId);
        sendEvent("New_Login", eventParams);
    }

    @Override
    public void trackEventWithUid(String event, Map<String, String> params) {
        // The caller's map is written to directly, unlike AdEventRecorder, which copies it. A uid
        // from the current user info replaces any caller uid, then sendEvent adds versionCode.
        // Example: {uid=a, x=1} with user uid b uploads {uid=b, x=1, versionCode=...}.
        UserInfo userInfo = AIHelpConfigManager.getInstance().getUserInfo();
        Map<String, String> newParams = params;
        if (params == null) {
            newParams = new HashMap<>();
        }
        if (userInfo != null) {
            newParams.put("uid", userInfo.getUid());
        }
        sendEvent(event, newParams);
    }

    @Override
    public void trackEventWithParams(String event, Map<String, String> params) {
        // The caller's map goes straight to sendEvent, which adds versionCode to it; a null map is
        // replaced there by a new one.
        sendEvent(event, params);
    }

    @Override
    public void trackClickOtherSettingsButton() {
        sendNamedEvent("clickOtherSettingsButton");
    }

    @Override
    public void trackOpenOtherSettingsView() {
        sendNamedEvent("openOtherSettingsView");
    }

    @Override
    public void trackClickDeleteAccountOnOtherSettings() {
        sendNamedEvent("clickDeleteAccountButtonOnOtherSettingsView");
    }

    @Override
    public void trackClickRestoreAccountButton() {
        sendNamedEvent("clickRestoreAccountButtonOnRestoreAccountView");
    }

    @Override
    public void trackClickDeleteNowButton() {
        sendNamedEvent("clickDeleteNowButtonOnRestoreAccountView");
    }

    @Override
    public void trackAgreePushTerms(String playerId) {
        // Agree and disagree send the same single uid key and differ only in event name.
        Map<String, String> eventParams = new HashMap<>(2);
        eventParams.put("uid", playerId);
        sendEvent("agreePushTerms", eventParams);
    }

    @Override
    public void trackDisagreePushTerms(String playerId) {
        Map<String, String> eventParams = new HashMap<>(2);
        eventParams.put("uid", playerId);
        sendEvent("disagreePushTerms", eventParams);
    }

    @Override
    public void trackClickSetMigrateCodeButton() {
        sendNamedEvent("clickSetMigrateCodeButton");
    }

    @Override
    public void trackClickSaveMigrateCodeButton() {
        sendNamedEvent("clickSaveButtonOnMigrateCodeView");
    }

    @Override
    public void trackClickLoginMigrateCodeLogin() {
        sendNamedEvent("clickLoginButtonOnMigrateCodeLoginView");
    }

    @Override
    public void trackClickLoginMigrateCodeLoginTips() {
        sendNamedEvent("clickLoginButtonOnMigrateCodeLoginTipsView");
    }

    @Override
    public void trackClickCancelMigrateCodeLoginTips() {
        sendNamedEvent("clickCancelButtonOnMigrateCodeLoginTipsView");
    }

    @Override
    public void trackNetworkErrorSimple(String api, String errorCode) {
        // Passes null params, which sendNetworkError replaces with a map holding only versionCode.
        trackNetworkErrorWithParams(api, errorCode, null);
    }

    @Override
    public void trackNetworkErrorWithParams(String api, String errorCode, Map<String, String> params) {
        // errorMsg is always the empty string on this path; trackSdkNetworkError carries a
        // message, but that goes through sendEvent.
        sendNetworkError(api, errorCode, "", params);
    }

    @Override
    public void trackClickPpTipsOnLoginPage() {
        sendNamedEvent("clickPPTipsOnLoginPage");
    }

    @Override
    public void trackOpenTermsWhenLogin(String url, String result) {
        Map<String, String> eventParams = new HashMap<>(3);
        eventParams.put("url", url);
        eventParams.put("result", result);
        sendEvent("openTermsViewWhenLogin", eventParams);
    }

    @Override
    public void trackSdkNetworkError(String url, String errorCode, String errorMsg, Map<String, String> params) {
        // params must be a non-null, modifiable map: url, errorCode and errorMsg are put into it
        // with no null check, overwriting any caller keys of the same names.
        params.put("url", url);
        params.put("errorCode", errorCode);
        params.put("errorMsg", errorMsg);
        sendEvent("sdkNetworkError", params);
    }

    @Override
    public void trackGetAdid(String adId, String time) {
        // Same two keys as reportInitTime; only the event name tells them apart.
        Map<String, String> eventParams = new HashMap<>(3);
        eventParams.put("adid", adId);
        eventParams.put("time", time);
        sendEvent("getAdid", eventParams);
    }

    @Override
    public void trackSdkSlowRequest(String url, Map<String, String> params) {
        // Same rule as trackSdkNetworkError: params is written to without a null check.
        params.put("url", url);
        sendEvent("sdkSlowRequest", params);
    }


    @Override
    public void trackBeginGetProductsToHuawei(String productIdString) {
        // The id string is uploaded whole under products, without being split.
        Map<String, String> eventParams = new HashMap<>(1);
        eventParams.put("products", productIdString);
        sendEvent("beginGetProductsToHuawei", eventParams);
    }

    @Override
    public void trackFinishGetProductsToHuawei(String availableIdString) {
        Map<String, String> eventParams = new HashMap<>(1);
        eventParams.put("products", availableIdString);
        sendEvent("finishGetProductsToHuawei", eventParams);
    }

    @Override
    public void trackInvalidProductIdToHuawei(String invalidIdString) {
        Map<String, String> eventParams = new HashMap<>(1);
        eventParams.put("products", invalidIdString);
        sendEvent("invalidProductIdToHuawei", eventParams);
    }

    @Override
    public void trackQueryProductErrorToHuawei(String productIdString, String code) {
        Map<String, String> eventParams = new HashMap<>(2);
        eventParams.put("products", productIdString);
        eventParams.put("errorCode", code);
        sendEvent("queryProductErrorToHuawei", eventParams);
    }

    @Override
    public void trackPayToHuawei(String productId, String uid, String orderId, String result, String errorCode) {
        // All five values go in as given; HashMap accepts null, so a null argument is stored as a
        // null entry.
        Map<String, String> eventParams = new HashMap<>(5);
        eventParams.put("productid", productId);
        eventParams.put("uid", uid);
        eventParams.put("orderid", orderId);
        eventParams.put("result", result);
        eventParams.put("errorCode", errorCode);
        sendEvent("payToHuawei", eventParams);
    }

    @Override
    public void trackConformOrderToHuawei(String productId, String uid, String result, String errMsg) {
        // Unlike payToHuawei and deleteToHuawei, no order id is sent, and the error travels under
        // errorMsg rather than errorCode.
        Map<String, String> eventParams = new HashMap<>(4);
        eventParams.put("productid", productId);
        eventParams.put("uid", uid);
        eventParams.put("result", result);
        eventParams.put("errorMsg", errMsg);
        sendEvent("conformOrderToHuawei", eventParams);
    }

    @Override
    public void trackDeleteToHuawei(String productId, String uid, String orderId, String result, String errorCode) {
        // Same five keys as trackPayToHuawei.
        Map<String, String> eventParams = new HashMap<>(5);
        eventParams.put("productid", productId);
        eventParams.put("uid", uid);
        eventParams.put("orderid", orderId);
        eventParams.put("result", result);
        eventParams.put("errorCode", errorCode);
        sendEvent("deleteToHuawei", eventParams);
    }

    @Override
    public void trackSupplementOrderToHuawei(String productId, String uid) {
        Map<String, String> eventParams = new HashMap<>(2);
        eventParams.put("productid", productId);
        eventParams.put("uid", uid);
        sendEvent("supplementOrderToHuawei", eventParams);
    }

    @Override
    public void trackQueryNoConsumeErrorToHuawei(String productId, String error) {
        // The error is sent under error, not errorCode.
        Map<String, String> eventParams = new HashMap<>(2);
        eventParams.put("productid", productId);
        eventParams.put("error", error);
        sendEvent("queryNoConsumeErrorToHuawei", eventParams);
    }

    @Override
    public void trackGetObb() {
        // Passing null is allowed because sendEvent substitutes a new map before adding
        // versionCode.
        sendEvent("getObb", null);
    }

    @Override
    public void trackObbMatch() {
        sendEvent("obbMatch", null);
    }

    @Override
    public void trackObbUnmatch(String reason) {
        Map<String, String> eventParams = new HashMap<>(2);
        eventParams.put("result", reason);
        sendEvent("obbUnmatch", eventParams);
    }


    // Adds the version code and uploads the event under DFGA task 4.
    private void sendEvent(String eventKey, Map<String, String> params) {
        Map<String, String> eventParams = params;
        // A null map is replaced; a non-null map is the caller's own and is changed in place, so
        // an unmodifiable map throws UnsupportedOperationException on the put below.
        if (params == null) {
            eventParams = new HashMap<>(1);
        }
        // put overwrites any versionCode the caller supplied; the int is stored as its decimal
        // string.
        eventParams.put("versionCode", String.valueOf(DeviceUtil.getVersionCode(context)));
        // Each event is logged with its full parameter map before upload.
        Logger.log("dfga event name: " + eventKey + ", params: " + eventParams);
        DfgaPlatform.getInstance().uploadEvent(context, 4, eventKey, eventParams);
    }

    /**
     * A fresh map on each call, so the versionCode that sendEvent adds never lands in a shared
     * map.
     */
    private void sendNamedEvent(String eventName) {
        sendEvent(eventName, new HashMap<String, String>(1));
    }

    /**
     * Mirrors sendEvent's null handling and version stamping but ends in uploadNetError, with the
     * api as the failing target.
     */
    private void sendNetworkError(String api, String errorCode, String errorMsg, Map<String, String> params) {
        Map<String, String> eventParams = params;
        if (params == null) {
            eventParams = new HashMap<>(1);
        }
        eventParams.put("versionCode", String.valueOf(DeviceUtil.getVersionCode(context)));
        Logger.log("RecorderForBase--- eventKey : " + "uploadNetError" + ", params :" + eventParams);
        // Task id 4 matches sendEvent and initSdk; the two string literals before eventParams are
        // the same on every call.
        DfgaPlatform.getInstance().uploadNetError(context, 4, api, errorCode, errorMsg, "retrofit", "2.4.0", eventParams);
    }
}
