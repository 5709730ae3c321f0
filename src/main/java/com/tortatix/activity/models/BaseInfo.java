/*
 * Parses a page message once; malformed or null text is logged and replaced by an empty object, so
 * getFuncname then returns an empty string and getJsonObject never returns null.
 */
package com.tortatix.activity.models;

import org.json.JSONException;
import org.json.JSONObject;

import com.tortatix.activity.utils.LogUtils;

/**
 * 网页发来的消息: {"funcname": "...", 其余为该功能的参数}
 */
public class BaseInfo {
    private JSONObject jsonObject;

    public BaseInfo(String json) {
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException | NullPointerException e) {
            LogUtils.logError("BaseInfo: " + e.getMessage());
            jsonObject = new JSONObject();
        }
    }

    public String getFuncname() {
        return jsonObject.optString("funcname");
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }
}
