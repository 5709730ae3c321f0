/* Stand-in for the maker's third-party sign-in (not rebuilt): a signed-in account of a platform. */
package com.wellevia.global.login;

public class ThirdAuthResult {
    private final String platform;
    private final String openId;
    private final String token;

    public ThirdAuthResult(String platform, String openId, String token) {
        this.platform = platform;
        this.openId = openId;
        this.token = token;
    }

    public String getPlatform() {
        return platform;
    }

    public String getOpenId() {
        return openId;
    }

    public String getToken() {
        return token;
    }
}
