/*
 * Forwards ad-attribution events to the AdSdk singleton. initAdSdk configures and starts it with
 * keys read from string resources and the device id, then sets its debug flag and app name. Most
 * track methods build a small map and pass it through trackEventRaw, which stamps the app version
 * code and calls AdSdk.trackEvent with the event name. Registration, level, achievement and
 * purchase go to other AdSdk calls instead. The class keeps no state of its own.
 */
package com.wellevia.global.core.moudle.record.sink;

import com.wellevia.global.ad.AdSdk;
import com.wellevia.global.base.AppContext;
import com.wellevia.global.base.resource.ResourceHelper;
import com.wellevia.global.base.util.Logger;
import com.wellevia.global.core.bean.UserInfo;
import com.wellevia.global.core.config.AIHelpConfigManager;
import com.wellevia.global.core.utils.DeviceUtil;

import java.util.HashMap;
import java.util.Map;

public class AdEventRecorder implements AdEventSink {
    @Override
    public void initAdSdk() {
        // Every value is looked up through the application context, and the AppsFlyer key is
        // paired with the device id from DeviceUtil.
        AdSdk.getInstance()
                .builder()
                .setContext(AppContext.getContext())
                .setAppsFlyer(ResourceHelper.getString(AppContext.getContext(), "af_dev_key"), DeviceUtil.getDeviceId(AppContext.getContext()))
                .setFacebook(ResourceHelper.getString(AppContext.getContext(), "facebook_app_id"))
                .build().start();
        // Debug mode follows the SDK's own debug switch, as the other SDKs' inits do.
        AdSdk.getInstance().setDebugMode(Logger.isDebug());
        AdSdk.getInstance().setAppName("GlobalSdk");
    }

    @Override
    public void trackOpen() {
        // After trackEventRaw adds its key, the uploaded map is {open=1, versionCode=<version
        // code>}; the 2 is only the HashMap's starting capacity, not a limit.
        HashMap<String, Object> params = new HashMap<>(2);
        params.put("open", 1);
        trackEventRaw("open", params);
    }

    @Override
    public void trackLogin(String uid) {
        HashMap<String, Object> params = new HashMap<>(3);
        params.put("uid", uid);
        params.put("Login", 1);
        trackEventRaw("Login", params);
    }

    @Override
    public void trackNewLogin(String uid) {
        HashMap<String, Object> params = new HashMap<>(3);
        params.put("uid", uid);
        params.put("New_Login", 1);
        trackEventRaw("New_Login", params);
    }

    @Override
    public void trackRegistration(String uid, String registrationMethod) {
        HashMap<String, Object> params = new HashMap<>(3);
        params.put("uid", uid);
        params.put("versionCode", DeviceUtil.getVersionCode(AppContext.getContext()));
        params.put("fb_registration_method", registrationMethod);
        // The one-argument trackEvent gets no event name and trackEventRaw is bypassed, so
        // versionCode is put here by hand.
        AdSdk.getInstance().trackEvent(params);
    }

    @Override
    public void trackLevelEvent(String uid, String roleId, String serverId, String eventLevel, String currency) {
        HashMap<String, Object> params = new HashMap<>(6);
        params.put("uid", uid);
        params.put("roleid", roleId);
        params.put("serverid", serverId);
        // Level and currency travel as separate arguments; this map carries only the three ids
        // and, unlike the trackEventRaw path, no versionCode.
        AdSdk.getInstance().trackLevel(eventLevel, currency, params);
    }

    @Override
    public void trackAchievementEvent(String uid, String roleId, String serverId, String achievementId, String currency) {
        HashMap<String, Object> params = new HashMap<>(6);
        params.put("uid", uid);
        params.put("roleid", roleId);
        params.put("serverid", serverId);
        AdSdk.getInstance().trackAchievement(achievementId, currency, params);
    }

    @Override
    public void trackFirstPay(String uid, String orderId, String productId) {
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("uid", uid);
        params.put("roleid", orderId);
        params.put("serverid", productId);
        trackEventRaw("First_pay", params);
    }

    @Override
    public void trackPurchaseEvent(String uid, String orderId, String productId, String price, String currency) {
        HashMap<String, Object> params = new HashMap<>(6);
        params.put("uid", uid);
        params.put("roleid", orderId);
        params.put("serverid", productId);
        params.put("versionCode", DeviceUtil.getVersionCode(AppContext.getContext()));
        params.put("fb_content_id", price);
        params.put("fb_currency", currency);
        AdSdk.getInstance().trackPurchase(params);
    }

    @Override
    public void trackEventWithParams(String event, Map<String, Object> params) {
        // The caller's own map reaches trackEventRaw, which adds versionCode to it.
        trackEventRaw(event, params);
    }

    @Override
    public void trackEventWithUid(String event, Map<String, String> params) {
        Map<String, Object> eventParams;
        if (params == null) {
            eventParams = new HashMap<>();
        } else {
            // The copy leaves the caller's map untouched and gives trackEventRaw the Object-valued
            // map it takes.
            eventParams = new HashMap<>(params);
        }

        UserInfo userInfo = AIHelpConfigManager.getInstance().getUserInfo();
        // A uid from the current user info replaces any uid the caller sent; with no user info the
        // caller's own uid, if any, stays. Example: {uid=a} with user uid b is sent as uid=b.
        if (userInfo != null) {
            eventParams.put("uid", userInfo.getUid());
        }

        trackEventRaw(event, eventParams);
    }

    @Override
    public void trackEventRaw(String event, Map<String, Object> params) {
        Map<String, Object> eventParams = params;
        // A null map becomes a new one, but a non-null map is changed in place, so an unmodifiable
        // map makes put throw UnsupportedOperationException.
        if (eventParams == null) {
            eventParams = new HashMap<>(1);
        }
        eventParams.put("versionCode", DeviceUtil.getVersionCode(AppContext.getContext()));
        AdSdk.getInstance().trackEvent(event, eventParams);
    }
}
