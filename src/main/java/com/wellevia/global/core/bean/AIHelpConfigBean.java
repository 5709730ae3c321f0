/*
 * Holds the support chat's credentials and options as Gson fills them from the config JSON. There
 * are no setters, and a field stays null when the server sends none.
 */
package com.wellevia.global.core.bean;

/** The support chat's settings in the SDK's config. */
public class AIHelpConfigBean {
    private String appSecret;
    private String domain;
    private String appId;
    private String showVip;

    public String getAppSecret() {
        return appSecret;
    }

    public String getDomain() {
        return domain;
    }

    public String getAppId() {
        return appId;
    }

    public String getShowVip() {
        return showVip;
    }
}
