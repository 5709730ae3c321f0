/*
 * Stand-in for the maker's ad-attribution network SDK (com.wellevia.global.ad; not rebuilt): it
 * keeps the events that it is given, in order, and logs them; nothing is sent anywhere.
 */
package com.wellevia.global.ad;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdSdk {
    private static final String TAG = "AdSdk";
    private static AdSdk instance;
    private boolean started;
    private String appName;
    /** The debug mode that it was given. */
    public boolean debugMode;
    /** The events tracked since start: "name params". */
    public final List<String> events = new ArrayList<>();

    public static synchronized AdSdk getInstance() {
        if (instance == null) {
            instance = new AdSdk();
        }
        return instance;
    }

    public Builder builder() {
        return new Builder();
    }

    public class Builder {
        private final Map<String, String> keys = new HashMap<>();

        public Builder setContext(Context context) {
            return this;
        }

        public Builder setAppsFlyer(String devKey, String customerId) {
            keys.put("appsflyer", devKey);
            keys.put("customer", customerId);
            return this;
        }

        public Builder setFacebook(String appId) {
            keys.put("facebook", appId);
            return this;
        }

        public AdSdk build() {
            Log.d(TAG, "configured with " + keys);
            return AdSdk.this;
        }
    }

    public void start() {
        started = true;
    }

    public void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void trackEvent(String event, Map<String, Object> params) {
        keep(event, params);
    }

    public void trackEvent(Map<String, Object> params) {
        keep("registration", params);
    }

    public void trackLevel(String level, String currency, Map<String, Object> params) {
        keep("level " + level + " " + currency, params);
    }

    public void trackAchievement(String achievementId, String currency, Map<String, Object> params) {
        keep("achievement " + achievementId + " " + currency, params);
    }

    public void trackPurchase(Map<String, Object> params) {
        keep("purchase", params);
    }

    private synchronized void keep(String event, Map<String, Object> params) {
        if (!started) {
            Log.w(TAG, "not started, dropped " + event);
            return;
        }
        events.add(event + " " + params);
        Log.d(TAG, appName + ": " + event + " " + params);
    }
}
