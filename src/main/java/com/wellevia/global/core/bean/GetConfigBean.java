/*
 * Carries the SDK's config as Gson reads it from JSON; ConfigManager stores and reloads it the
 * same way. Fields are filled by reflection, so the class has only getters. The initialisers make
 * lists empty rather than null and the default language "en" when a key is absent.
 * getDefaultInstance gives the config to use before any server answer or cache exists.
 */
package com.wellevia.global.core.bean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The SDK's config, as the server sends it and the cache keeps it. */
public class GetConfigBean {
    /** The server's login type of a guest (ConvertUtil has the others). */
    public static final int LOGIN_GUEST = 0;

    /**
     * Null when the JSON has no domains object, so callers must check it before reading its
     * fields.
     */
    private Domains domains;
    private List<String> activityProHosts = new ArrayList<>();
    private List<String> languages = new ArrayList<>();
    private String languageDefault = "en";
    private String urlHelp;
    /**
     * An int switch; Gson leaves it 0 when the key is absent, as for kgPrivacy, privacyType and
     * networkTimeout.
     */
    private int kgLog;
    private String urlProtocol;
    private AIHelpConfigBean aiHelpConfig;
    /**
     * Numeric server login types. LOGIN_GUEST is 0, while AIHelpConfigManager keeps its login
     * types as strings.
     */
    private List<Integer> loginTypes = new ArrayList<>();
    private int kgPrivacy;
    private int privacyType;
    private String urlPrivacy;
    private String privacyContent;
    private PushContract pushContract;
    private int networkTimeout;
    private String googleTranslateKey;

    /** The servers that the SDK reaches; null keeps the ones of the settings. */
    public static class Domains {
        public String clientLog;
        public String logx;
        public String gateway;
    }

    public static class PushContract {
        private String content;

        public String getContent() {
            return content;
        }
    }

    /** The config before any server answer: guest login only, English, no log file, no AIHelp. */
    public static GetConfigBean getDefaultInstance() {
        GetConfigBean config = new GetConfigBean();
        // Wrapped in an ArrayList because Arrays.asList alone gives a fixed-size list whose add
        // would throw.
        config.languages = new ArrayList<>(Arrays.asList("en"));
        // LOGIN_GUEST autoboxes to Integer, giving the list [0].
        config.loginTypes = new ArrayList<>(Arrays.asList(LOGIN_GUEST));
        return config;
    }

    public Domains getDomains() {
        return domains;
    }

    public List<String> getActivityProHosts() {
        return activityProHosts;
    }

    public List<String> getLanguages() {
        return languages;
    }

    public String getLanguageDefault() {
        return languageDefault;
    }

    public String getUrlHelp() {
        return urlHelp;
    }

    public int getKgLog() {
        return kgLog;
    }

    public String getUrlProtocol() {
        return urlProtocol;
    }

    public AIHelpConfigBean getAiHelpConfig() {
        return aiHelpConfig;
    }

    public List<Integer> getLoginTypes() {
        return loginTypes;
    }

    public int getKgPrivacy() {
        return kgPrivacy;
    }

    public int getPrivacyType() {
        return privacyType;
    }

    public String getUrlPrivacy() {
        return urlPrivacy;
    }

    public String getPrivacyContent() {
        return privacyContent;
    }

    public PushContract getPushContract() {
        return pushContract;
    }

    public int getNetworkTimeout() {
        return networkTimeout;
    }

    public String getGoogleTranslateKey() {
        return googleTranslateKey;
    }

    @Override
    public String toString() {
        // Shows only whether aiHelpConfig exists, never its appId or secret, and leaves out the
        // URLs and keys.
        return "languages=" + languages + ", default=" + languageDefault + ", loginTypes=" + loginTypes + ", kgLog=" + kgLog
                + ", aiHelp=" + (aiHelpConfig != null);
    }
}
