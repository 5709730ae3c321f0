/*
 * Opens the ELvaChatServiceSdk help screens, either the conversation view or the FAQ view, and
 * starts that SDK when it is not yet initialized. Each open call stores its request in static
 * fields: the parameters, a pending flag, the caller's callback and the language. If
 * AIHelpConfigManager already reports the SDK initialized, the screen is shown at once. Otherwise
 * a loading dialog is shown, fresh config is fetched through ConfigApi and handed to
 * InitAssistPlatform, and the SDK is initialized. The SDK's init callback moves to the main
 * thread, marks the SDK initialized, dismisses the dialog and shows whichever screen is still
 * pending. All state is static, so a later open call replaces the stored request of an earlier
 * one.
 */
package com.wellevia.global.core.assist;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ljoy.chatbot.sdk.ELvaChatServiceSdk;
import com.wellevia.global.base.resource.ResourceHelper;
import com.wellevia.global.base.util.LoadingDialogUtil;
import com.wellevia.global.base.util.Logger;
import com.wellevia.global.base.util.ToastUtil;
import com.wellevia.global.base.ui.view.LoadingDialog;
import com.wellevia.global.core.IGlobalSdkAPICallback;
import com.wellevia.global.core.bean.AIHelpConfigBean;
import com.wellevia.global.core.bean.GetConfigBean;
import com.wellevia.global.core.config.AIHelpConfigManager;
import com.wellevia.global.core.net.ConfigApi;
import com.wellevia.global.core.net.observer.ConfigObserver;
import com.wellevia.global.core.utils.DeviceUtil;
import com.wellevia.global.core.utils.LanguageUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class AIHelpAssistPlatform {

    /**
     * Held weakly so this static field does not keep the dialog reachable on its own;
     * dismissLoading clears it.
     */
    private static WeakReference<LoadingDialog> loadingDialog;
    /**
     * Kept in one field so the same callback instance is registered before every init.
     */
    private static ELvaChatServiceSdk.OnInitializationCallback onElvaInitialized = AIHelpAssistPlatform::onSdkInitialized;
    /**
     * Language in SDK form, captured at the latest open; applyLanguage converts it and then nulls
     * it, so it is pushed to the SDK once per open.
     */
    private static String language;
    /**
     * One-shot: notifyOpenSuccess and notifyOpenFail each call it and then null it, so only the
     * first outcome after an open reaches the caller.
     */
    private static IGlobalSdkAPICallback.IOpenAIHelpCallback openCallback;

    /**
     * Set by the open methods and cleared by the show methods, so a pending screen is shown once;
     * volatile so a write is visible to any thread that reads it.
     */
    private static volatile boolean faqPending;
    private static volatile boolean elvaPending;
    /**
     * Set only in openWithConfig; once true, later openWithConfig calls return early.
     */
    private static volatile boolean initializing;

    /**
     * Kept so onInitDone can show the request after the asynchronous init; fetchConfigAndInit
     * fills in its contact flag.
     */
    private static ElvaParams pendingElvaParams;
    private static HashMap<String, Object> pendingFaqParams;
    /**
     * Copied first into both parameter maps, so a caller key with the same name as a fixed key is
     * overwritten.
     */
    private static Map<String, String> extraParams;

    public static void setExtraParams(Map<String, String> params) {
        extraParams = params;
    }

    /**
     * Initializes the SDK from already-stored config without showing anything. It returns early
     * below Android 9 (API 28), when no config is stored, or when init is running or done. The
     * init callback still runs onInitDone, which shows a screen only if an open call set a pending
     * flag.
     */
    public static void openWithConfig(Activity activity, String userId, String userName) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            Logger.info("--AIHelperAssistPlatform--PhoneSystemVersion is less android 9.0");
            return;
        }
        AIHelpConfigBean config = AIHelpConfigManager.getInstance().getAIHelpConfig();
        if (config == null) {
            return;
        }
        if (initializing || AIHelpConfigManager.getInstance().isAIHelpInitialized()) {
            return;
        }
        initializing = true;
        initElvaSdk(activity, new InitParams(config.getAppSecret(), config.getDomain(), config.getAppId(), userId, userName));
    }

    /**
     * The contact flag is null when no config is stored yet; fetchConfigAndInit sets it from the
     * fetched config before init.
     */
    public static void openElva(Activity activity, String playerId, String roleId, String roleName, String serverId, IGlobalSdkAPICallback.IOpenAIHelpCallback callback) {
        elvaPending = true;
        language = LanguageUtil.toSdkLanguage(LanguageUtil.getLanguage(activity));
        openCallback = callback;
        pendingElvaParams = new ElvaParams();
        pendingElvaParams.roleName = roleName;
        pendingElvaParams.playerId = playerId;
        pendingElvaParams.serverId = serverId;
        AIHelpConfigBean config = AIHelpConfigManager.getInstance().getAIHelpConfig();
        pendingElvaParams.showContactFlag = config == null ? null : config.getShowVip();
        pendingElvaParams.extraParams = buildElvaParams(activity, roleId);
        // Success is reported before the screen is shown, and showElva clears the pending flag.
        if (AIHelpConfigManager.getInstance().isAIHelpInitialized()) {
            notifyOpenSuccess();
            showElva(pendingElvaParams);
            return;
        }
        // The dialog stays up until init finishes or the config fetch fails.
        loadingDialog = new WeakReference<>(LoadingDialogUtil.show(activity));
        fetchConfigAndInit(activity, playerId, roleName);
    }

    public static void openFaq(Activity activity, String playerUid, String roleId, String playerName,
                               String serverId, IGlobalSdkAPICallback.IOpenAIHelpCallback callback) {
        faqPending = true;
        language = LanguageUtil.toSdkLanguage(LanguageUtil.getLanguage(activity));
        openCallback = callback;
        pendingFaqParams = buildFaqParams(activity, playerUid, playerName, roleId, serverId);
        if (AIHelpConfigManager.getInstance().isAIHelpInitialized()) {
            notifyOpenSuccess();
            showFaq(pendingFaqParams);
            return;
        }
        loadingDialog = new WeakReference<>(LoadingDialogUtil.show(activity));
        fetchConfigAndInit(activity, playerUid, playerName);
    }

    /**
     * Always fetches config over the network, even if some is stored. userId and userName come
     * from the open caller and are passed to the SDK before init.
     */
    private static void fetchConfigAndInit(Activity activity, String userId, String userName) {
        ConfigApi.getConfig(activity, false).subscribe(new ConfigObserver(activity, new ConfigObserver.ConfigCallback() {
            @Override
            public void onFail(int errorCode, String errorMsg) {
                // The "service not configured" toast is shown only for error code -1; other
                // failures just dismiss the dialog and report failure.
                if (errorCode == -1) {
                    ToastUtil.show(ResourceHelper.getString(LanguageUtil.getLocalizedContext(activity, LanguageUtil.getLanguage(activity)), "global_lib_service_not_config"));
                }
                dismissLoading();
                notifyOpenFail();
            }

            @Override
            public void onSuccess(GetConfigBean config) {
                // The config must be stored first, because AIHelpConfigManager is read on the next
                // lines for the new AIHelp settings.
                InitAssistPlatform.updateInitData(activity, config);
                InitAssistPlatform.saveConfigCache(activity, config);
                AIHelpConfigBean aiConfig = AIHelpConfigManager.getInstance().getAIHelpConfig();
                // Init needs all three of appId, appSecret and domain; if any is empty, the open
                // fails with the same toast.
                if (aiConfig == null || TextUtils.isEmpty(aiConfig.getAppId()) || TextUtils.isEmpty(aiConfig.getAppSecret()) || TextUtils.isEmpty(aiConfig.getDomain())) {
                    dismissLoading();
                    notifyOpenFail();
                    String configNotSet = ResourceHelper.getString(LanguageUtil.getLocalizedContext(activity, LanguageUtil.getLanguage(activity)), "global_lib_service_not_config");
                    ToastUtil.show(configNotSet);
                    return;
                }
                // An open made before any config had no contact flag; it comes from this config.
                if (pendingElvaParams != null) pendingElvaParams.showContactFlag = aiConfig.getShowVip();
                if (pendingFaqParams != null) pendingFaqParams.put("showContactButtonFlag", aiConfig.getShowVip());
                initElvaSdk(activity, new InitParams(aiConfig.getAppSecret(), aiConfig.getDomain(), aiConfig.getAppId(), userId, userName));
            }
        }));
    }

    /**
     * The flag check makes this a no-op when no FAQ was requested. onInitDone calls both show
     * methods, but only the requested screen opens.
     */
    private static void showFaq(HashMap<String, Object> params) {
        if (faqPending) {
            faqPending = false;
            applyLanguage();
            ELvaChatServiceSdk.showFAQs(params);
        }
    }

    private static void showElva(ElvaParams params) {
        if (elvaPending) {
            elvaPending = false;
            applyLanguage();
            // Example: after openElva with no stored config, showContactFlag holds the value
            // copied from the fetched config.
            ELvaChatServiceSdk.showElva(params.roleName, params.playerId, params.serverId, params.showContactFlag, params.extraParams);
        }
    }

    /**
     * Posts to the main looper so onInitDone's dialog and UI work run on the main thread,
     * whichever thread the SDK calls back on.
     */
    private static void onSdkInitialized() {
        new Handler(Looper.getMainLooper()).post(AIHelpAssistPlatform::onInitDone);
    }

    /**
     * The initialized mark is set first, so an open arriving later shows directly instead of
     * fetching config again.
     */
    private static void onInitDone() {
        AIHelpConfigManager.getInstance().setAIHelpInitialized(true);
        dismissLoading();
        notifyOpenSuccess();
        showElva(getPendingParams());
        showFaq(pendingFaqParams);
        Logger.info("--AIHelperAssistPlatform--AIHelp init success");
    }

    private static void initElvaSdk(Activity activity, InitParams params) {
        // The callback and user fields are set before init, so they are in place when init runs.
        ELvaChatServiceSdk.setOnInitializedCallback(onElvaInitialized);
        ELvaChatServiceSdk.setUserId(params.userId);
        ELvaChatServiceSdk.setUserName(params.userName);
        ELvaChatServiceSdk.init(activity, params.appSecret, params.domain, params.appId);
    }

    /**
     * Never returns null; an empty ElvaParams stands in when only an FAQ open ran.
     */
    private static ElvaParams getPendingParams() {
        ElvaParams params = pendingElvaParams;
        return params == null ? new ElvaParams() : params;
    }

    private static HashMap<String, Object> buildElvaParams(Context context, String roleId) {
        HashMap<String, Object> params = new HashMap<>();
        if (extraParams != null) {
            params.putAll(extraParams);
        }
        params.put("sdkVersion", "2.0.1");
        params.put("versionCode", DeviceUtil.getVersionCode(context));
        params.put("roleId", roleId);
        params.put("ndid", DeviceUtil.getNdid(context));
        params.put("udid", DeviceUtil.getUdid(context));
        Logger.debug("--AIHelperAssistPlatform-- elva : " + params.toString());
        return params;
    }

    /**
     * showFAQs takes a single map, so player, server and contact-flag values go into it alongside
     * the same device keys used for the conversation view.
     */
    private static HashMap<String, Object> buildFaqParams(Context context, String playerUid, String playerName, String roleId, String serverId) {
        HashMap<String, Object> params = new HashMap<>();
        if (extraParams != null) {
            params.putAll(extraParams);
        }
        AIHelpConfigBean config = AIHelpConfigManager.getInstance().getAIHelpConfig();
        params.put("showContactButtonFlag", config == null ? null : config.getShowVip());
        params.put("playerUid", playerUid);
        params.put("playerName", playerName);
        params.put("serverId", serverId);
        params.put("sdkVersion", "2.0.1");
        params.put("versionCode", DeviceUtil.getVersionCode(context));
        params.put("roleId", roleId);
        params.put("ndid", DeviceUtil.getNdid(context));
        params.put("udid", DeviceUtil.getUdid(context));
        Logger.debug("--AIHelperAssistPlatform-- faq : " + params.toString());
        return params;
    }

    /**
     * Returns without touching the SDK when no open has set a language since the last show.
     */
    private static void applyLanguage() {
        String lang = language;
        if (lang == null) {
            return;
        }
        String elvaLang = LanguageUtil.toAIHelpLanguage(lang);
        Logger.debug("--AIHelperAssistPlatform--set AIHelp language (sdk type): " + language);
        Logger.debug("--AIHelperAssistPlatform--set AIHelp language (AIHelp type): " + elvaLang);
        ELvaChatServiceSdk.setSDKLanguage(elvaLang);
        language = null;
    }

    private static void dismissLoading() {
        if (loadingDialog != null && loadingDialog.get() != null) {
            LoadingDialogUtil.dismiss(loadingDialog.get());
            loadingDialog = null;
        }
    }

    /**
     * Reads the field into a local before calling, then clears it so a second notify does nothing.
     */
    private static void notifyOpenSuccess() {
        IGlobalSdkAPICallback.IOpenAIHelpCallback callback = openCallback;
        if (callback != null) {
            callback.onOpenSuccess();
            openCallback = null;
        }
    }

    private static void notifyOpenFail() {
        IGlobalSdkAPICallback.IOpenAIHelpCallback callback = openCallback;
        if (callback != null) {
            callback.onOpenFail();
            openCallback = null;
        }
    }

    /**
     * Arguments for ELvaChatServiceSdk.showElva; the private constructor limits creation to this
     * class.
     */
    static class ElvaParams {
        String roleName;
        String playerId;
        String serverId;
        String showContactFlag;
        HashMap<String, Object> extraParams;

        private ElvaParams() {
        }
    }

    /**
     * Credentials from AIHelp config plus the caller's user id and name, used once by initElvaSdk.
     */
    static class InitParams {
        String appSecret;

        String domain;

        String appId;

        String userId;

        String userName;

        private InitParams(String appSecret, String domain, String appId, String userId, String userName) {
            this.appSecret = appSecret;
            this.domain = domain;
            this.appId = appId;
            this.userId = userId;
            this.userName = userName;
        }
    }
}
