/*
 * A singleton that turns the game's calls into named analytics events for the sinks held by
 * LoginRecorder. Role, resource and free-form events go to the event sink; role create and role
 * login also go to the ad sink; trackEventAD goes only to the ad sink. Parameters become string
 * maps keyed roleid, serverid, vipLevel, roleLevel, ip and port, or status, url and errorInfo. A
 * role login keeps its role map until a logout clears it. It also schedules a delayed role-login
 * record through InitAssistPlatform.
 */
package com.wellevia.global.core;

import android.content.Context;

import com.wellevia.global.core.assist.InitAssistPlatform;
import com.wellevia.global.core.moudle.record.LoginRecorder;

import java.util.HashMap;
import java.util.Map;

/** The game's events: role and resource events to the analytics log, ad events to the ad network. */
public class GlobalSDKGamePlatform {
    /** How long after a role login the role-login record is made (the alarm adds up to 5 minutes). */
    public static final long ROLE_LOGIN_RECORD_INTERVAL = 60 * 60 * 1000L;
    private static final GlobalSDKGamePlatform INSTANCE = new GlobalSDKGamePlatform();
    /**
     * The params of the last role login, written and read under the instance lock. It is null
     * before any login and after a logout.
     */
    private Map<String, String> loggedInRole;

    public static GlobalSDKGamePlatform getInstance() {
        return INSTANCE;
    }

    /** The role of the last role login, until its logout. */
    public synchronized Map<String, String> getLoggedInRole() {
        // Returns a copy, so callers can't replace entries in the stored role. Returns null when
        // no role is logged in.
        return loggedInRole == null ? null : new HashMap<>(loggedInRole);
    }

    public void trackEventRoleCreate(Context context, String roleId, String serverId, String vipLevel, String roleLevel, String ip, String port) {
        Map<String, String> params = role(roleId, serverId, vipLevel, roleLevel, ip, port);
        // The event sink gets a copy, so the two sinks never share one map.
        LoginRecorder.getEventSink().trackEventWithUid("roleCreate", new HashMap<>(params));
        LoginRecorder.getAdSink().trackEventWithUid("roleCreate", params);
    }

    public void trackEventRoleLogin(Context context, String roleId, String serverId, String vipLevel, String roleLevel, String ip, String port) {
        Map<String, String> params = role(roleId, serverId, vipLevel, roleLevel, ip, port);
        LoginRecorder.getEventSink().trackEventWithUid("roleLogin", new HashMap<>(params));
        LoginRecorder.getAdSink().trackEventWithUid("roleLogin", params);
        // The same map that went to the ad sink becomes the stored role. The lock pairs with
        // getLoggedInRole and logout.
        synchronized (this) {
            loggedInRole = params;
        }
        // Each role login schedules the record again, 3,600,000 ms (one hour) ahead.
        InitAssistPlatform.scheduleRoleLoginRecord(context, ROLE_LOGIN_RECORD_INTERVAL);
    }

    public void trackEventRoleUpdate(Context context, String roleId, String serverId, String vipLevel, String roleLevel) {
        // Level-up and logout events carry no address, so ip and port are sent as empty strings.
        LoginRecorder.getEventSink().trackEventWithUid("roleLevelUp", role(roleId, serverId, vipLevel, roleLevel, "", ""));
    }

    public void trackEventRoleLogout(Context context, String roleId, String serverId, String vipLevel, String roleLevel) {
        synchronized (this) {
            // Cleared before the event is sent, so getLoggedInRole returns null from here on,
            // whatever the sink does.
            loggedInRole = null;
        }
        LoginRecorder.getEventSink().trackEventWithUid("roleLogout", role(roleId, serverId, vipLevel, roleLevel, "", ""));
    }

    public void trackEventRoleLoginError(Context context, String roleId, String serverId, String vipLevel, String roleLevel, String ip, String port) {
        LoginRecorder.getEventSink().trackEventWithUid("roleLoginError", role(roleId, serverId, vipLevel, roleLevel, ip, port));
    }

    public void trackGameResReqEvent(Context context, String status, String url, String errorInfo) {
        gameEvent("gameResReq", status, url, errorInfo);
    }

    public void trackGameUpdateAssetEvent(Context context, String status, String url, String errorInfo) {
        gameEvent("gameUpdateAsset", status, url, errorInfo);
    }

    public void trackGameResDecEvent(Context context, String status, String errorInfo) {
        gameEvent("gameResDec", status, "", errorInfo);
    }

    public void trackGameGetServerListEvent(Context context, String status, String url, String errorInfo) {
        gameEvent("gameGetServerList", status, url, errorInfo);
    }

    /** Any other game event, under its own name, with its params as text. */
    public void sdkTrackEvent(Context context, String event, Map<String, Object> params) {
        // Each value becomes its String.valueOf text: {"level": 5} is sent as {"level": "5"}, and
        // a null value as "null". A null params map sends the event with no params.
        Map<String, String> text = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                text.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        LoginRecorder.getEventSink().trackEventWithUid(event, text);
    }

    public void trackEventAD(Context context, String type, Map<String, Object> params) {
        // Unlike the other events, ad params are passed on unconverted. A null map is swapped for
        // an empty one, so the sink always receives a map.
        LoginRecorder.getAdSink().trackEventWithParams(type, params == null ? new HashMap<String, Object>() : params);
    }

    /**
     * Shared by the four resource events. Resource decode has no url, so it passes an empty
     * string.
     */
    private static void gameEvent(String event, String status, String url, String errorInfo) {
        Map<String, String> params = new HashMap<>();
        params.put("status", status);
        params.put("url", url);
        params.put("errorInfo", errorInfo);
        LoginRecorder.getEventSink().trackEventWithUid(event, params);
    }

    /**
     * Builds a new map on each call, and null arguments are stored as null values.
     */
    private static Map<String, String> role(String roleId, String serverId, String vipLevel, String roleLevel, String ip, String port) {
        Map<String, String> params = new HashMap<>();
        params.put("roleid", roleId);
        params.put("serverid", serverId);
        params.put("vipLevel", vipLevel);
        params.put("roleLevel", roleLevel);
        params.put("ip", ip);
        params.put("port", port);
        return params;
    }
}
