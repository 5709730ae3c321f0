/*
 * Declares the ad-attribution calls that AdEventRecorder implements: one start-up call, fixed
 * events for app and account milestones, and free-form events keyed by name with a parameter map.
 */
package com.wellevia.global.core.moudle.record.sink;

import java.util.Map;

public interface AdEventSink {
    void initAdSdk();

    void trackOpen();

    void trackLogin(String uid);

    void trackRegistration(String uid, String registrationMethod);

    void trackLevelEvent(String uid, String roleId, String serverId, String eventLevel, String currency);

    void trackPurchaseEvent(String uid, String orderId, String productId, String price, String currency);

    void trackFirstPay(String uid, String orderId, String productId);

    void trackEventWithUid(String event, Map<String, String> params);

    void trackEventWithParams(String event, Map<String, Object> params);

    void trackNewLogin(String uid);

    void trackAchievementEvent(String uid, String roleId, String serverId, String achievementId, String currency);

    /**
     * In AdEventRecorder the other map-based free-form calls end here.
     */
    void trackEventRaw(String event, Map<String, Object> params);
}
