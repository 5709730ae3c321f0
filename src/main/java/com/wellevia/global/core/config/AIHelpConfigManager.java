/*
 * One process-wide instance holds the applied config, the init flags and the signed-in account.
 * Getters and setters are plain field access with no locking or copying, so a list passed to
 * setLanguages or setLoginTypes stays shared with the caller. GatewayInitializer sets
 * gatewayInitialized, LoginInfoStore sets userInfo, and ConfigApi reads the privacy URL, the
 * timeout and the user. Before any setter runs, the lists are empty, the strings null, the flags
 * false and the timeout 15.
 */
package com.wellevia.global.core.config;

import com.wellevia.global.core.bean.AIHelpConfigBean;
import com.wellevia.global.core.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

/** The SDK's state: the applied config, what has been initialised, and the signed-in account. */
public class AIHelpConfigManager {
    /**
     * Created when the class loads, so getInstance never returns null and needs no lock.
     */
    private static final AIHelpConfigManager INSTANCE = new AIHelpConfigManager();

    private List<String> languages = new ArrayList<>();
    private String defaultLanguage;
    private String helpUrl;
    private String protocolUrl;
    private AIHelpConfigBean aiHelpConfig;
    /**
     * Login types are strings here, unlike GetConfigBean's Integer list.
     */
    private List<String> loginTypes = new ArrayList<>();
    private int privacySwitch;
    private int privacyType;
    private String privacyUrl;
    private String privacyContent;
    private String pushContract;
    /**
     * In seconds. ConfigApi.send multiplies it by 1000 for both the connect and read timeouts, so
     * 15 gives 15000 ms each. A 0 would make HttpURLConnection wait without limit.
     */
    private int networkTimeout = 15;
    private String googleTranslateKey;
    private boolean initFinished;
    private boolean gatewayInitialized;
    private boolean aiHelpInitialized;
    /**
     * Null until a login succeeds. ConfigApi.verifyOrder then sends an empty uid.
     */
    private UserInfo userInfo;

    public static AIHelpConfigManager getInstance() {
        return INSTANCE;
    }

    public List<String> getLanguages() {
        return languages;
    }

    public void setLanguages(List<String> languages) {
        this.languages = languages;
    }

    public String getDefaultLanguage() {
        return defaultLanguage;
    }

    public void setDefaultLanguage(String defaultLanguage) {
        this.defaultLanguage = defaultLanguage;
    }

    public void setHelpUrl(String helpUrl) {
        this.helpUrl = helpUrl;
    }

    public void setProtocolUrl(String protocolUrl) {
        this.protocolUrl = protocolUrl;
    }

    public AIHelpConfigBean getAIHelpConfig() {
        return aiHelpConfig;
    }

    public void setAIHelpConfig(AIHelpConfigBean aiHelpConfig) {
        this.aiHelpConfig = aiHelpConfig;
    }

    public List<String> getLoginTypes() {
        return loginTypes;
    }

    public void setLoginTypes(List<String> loginTypes) {
        this.loginTypes = loginTypes;
    }

    /**
     * Switch and type are always set together in one call.
     */
    public void setPrivacy(int privacySwitch, int privacyType) {
        this.privacySwitch = privacySwitch;
        this.privacyType = privacyType;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public void setPrivacyUrl(String privacyUrl) {
        this.privacyUrl = privacyUrl;
    }

    public String getPrivacyContent() {
        return privacyContent;
    }

    public void setPrivacyContent(String privacyContent) {
        this.privacyContent = privacyContent;
    }

    public void setPushContract(String pushContract) {
        this.pushContract = pushContract;
    }

    public int getNetworkTimeout() {
        return networkTimeout;
    }

    public void setNetworkTimeout(int networkTimeout) {
        this.networkTimeout = networkTimeout;
    }

    public void setGoogleTranslateKey(String googleTranslateKey) {
        this.googleTranslateKey = googleTranslateKey;
    }

    public void setInitFinished(boolean initFinished) {
        this.initFinished = initFinished;
    }

    public boolean isGatewayInitialized() {
        return gatewayInitialized;
    }

    public void setGatewayInitialized(boolean gatewayInitialized) {
        this.gatewayInitialized = gatewayInitialized;
    }

    public boolean isAIHelpInitialized() {
        return aiHelpInitialized;
    }

    public void setAIHelpInitialized(boolean aiHelpInitialized) {
        this.aiHelpInitialized = aiHelpInitialized;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * LoginInfoStore.save replaces it on each successful login, and readers get this same object,
     * not a copy.
     */
    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
