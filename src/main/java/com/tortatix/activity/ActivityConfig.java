/*
 * Holds the web window settings that ActivitySDK reads when it shows a page and answers its
 * requests. Builder writes into one instance, and build returns that same instance.
 */
package com.tortatix.activity;

import java.util.LinkedHashMap;

public class ActivityConfig {
    /**
     * Given unchanged to the dialog window as its layout width and height, so MATCH_PARENT and
     * WRAP_CONTENT work as well as pixels; left unset, both are 0.
     */
    int width;
    int height;
    int x;
    int y;
    String[] webSecurityDomains;
    ActivitySDK.OnJsActionListener onJsActionListener;
    ActivitySDK.OnWebCloseListener onWebCloseListener;
    /**
     * Insertion order matters: when a page request has no appid, ajax signs with the first app id
     * added, and adding an app id again replaces its key.
     */
    final LinkedHashMap<String, String> signInfos = new LinkedHashMap<>();

    private ActivityConfig() {
    }

    public static class Builder {
        private final ActivityConfig config = new ActivityConfig();

        public Builder setSize(int width, int height) {
            config.width = width;
            config.height = height;
            return this;
        }

        /** 网页窗口左上角位置, 负值 (如 MATCH_PARENT) 表示居中 */
        public Builder setPosition(int x, int y) {
            config.x = x;
            config.y = y;
            return this;
        }

        public Builder setWebSecurityDomains(String[] domains) {
            config.webSecurityDomains = domains;
            return this;
        }

        public Builder setOnJsActionListener(ActivitySDK.OnJsActionListener listener) {
            config.onJsActionListener = listener;
            return this;
        }

        public Builder setOnWebCloseListener(ActivitySDK.OnWebCloseListener listener) {
            config.onWebCloseListener = listener;
            return this;
        }

        public Builder addSignInfo(String appId, String signKey) {
            config.signInfos.put(appId, signKey);
            return this;
        }

        public ActivityConfig build() {
            return config;
        }
    }
}
