/*
 * Builds JSON envelope strings with a type and a data field, converts between JSON objects and
 * flat string maps, and checks or reshapes a result field, all with the platform org.json classes.
 * JSON parse errors are logged or printed and turned into a default value, such as false, an empty
 * map or the unchanged input, rather than thrown.
 */
package com.tortatix.activity.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    @Deprecated
    public static String buildJsonWithType(String type, String data) {
        // JSONObject.quote escapes both values into JSON strings, so data is embedded as text, not
        // as a nested object. A null argument becomes the string "null" through String.valueOf.
        return new StringBuffer().append("{\"type\":").append(JSONObject.quote(String.valueOf(type))).append(",")
                .append(" \"data\":").append(JSONObject.quote(String.valueOf(data))).append("}")
                .toString();
    }

    public static String buildTypedJson(String type, HashMap<String, Object> args) {
        JSONObject object = new JSONObject();
        try {
            object.put("type", type);
            // The data field is a JSON object: the map's entries when it has any, otherwise an
            // empty object.
            if (args != null && args.size() > 0) {
                JSONObject argsJson = new JSONObject(args);
                object.putOpt("data", argsJson);
            } else {
                object.putOpt("data", new JSONObject());
                LogUtils.logDebugTagged("activitysdk_log", "toJson mapToJsonString map is empty.");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.logErrorTagged("activitysdk_log", e.getMessage());
        }
        String stringObject = object.toString();
        LogUtils.logDebugTagged("activitysdk_log", "toJson mapToJsonString=" + stringObject);
        return stringObject;
    }

    public static String mapToJsonString(HashMap<String, Object> map) {
        // Unlike buildTypedJson, an empty or null map yields null here rather than an empty
        // object.
        if (map == null || map.size() <= 0) {
            return null;
        }
        JSONObject object = new JSONObject(map);
        String stringObject = object.toString();

        LogUtils.logDebug("mapToJsonString object=" + object.toString());
        return stringObject;
    }

    /**
     * 含有 3 个键值对，则 map 的长度是 3
     */
    public static HashMap<String, String> jsonToMap(String json) {
        HashMap<String, String> map = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject != JSONObject.NULL) {
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // getString coerces non-string values to text, so numbers and nested objects
                    // or arrays come back as their JSON text. Invalid JSON leaves the map empty.
                    String value = jsonObject.getString(key);
                    map.put(key, value);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Works like jsonToMap but leaves out the keys listed in isReservedKey, e.g.
     * {"img":"x","a":"1"} gives a map holding only a=1.
     */
    public static HashMap<String, String> jsonToMapExcludingKeys(String json) {
        HashMap<String, String> map = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject != JSONObject.NULL) {
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = jsonObject.getString(key);
                    if (!isReservedKey(key)) {
                        map.put(key, value);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    public static boolean isJsonValid(String json) {
        LogUtils.logDebugTagged("activitysdk_log", "isJsonValid json=" + json);
        // Only a JSON object counts as valid; a JSON array or bare value returns false even when
        // well-formed.
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        try {
            new JSONObject(json);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.logErrorTagged("activitysdk_log", e.getMessage());
            return false;
        }
    }

    public static boolean hasValidResult(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // A missing result field counts as valid. When present, it must be a JSON object:
            // getJSONObject throws for strings, numbers or null, and that path returns false.
            if (!jsonObject.has("result")) {
                return true;
            } else {
                return jsonObject.getJSONObject("result") != null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.logErrorTagged("activitysdk_log", e.getMessage());
            return false;
        }
    }

    public static String normalizeResultJson(String jsonStr) {
        String msg = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // getString returns a string result unchanged and an object result as its JSON text,
            // so both forms are reparsed into a nested object, and an empty string becomes an
            // empty object. Example: {"result":"{\"a\":1}"} becomes {"result":{"a":1}}.
            if (jsonObject.has("result")) {
                String resultString = jsonObject.getString("result");
                if (!TextUtils.isEmpty(resultString)) {
                    JSONObject resultJson = new JSONObject(resultString);
                    jsonObject.remove("result");
                    jsonObject.putOpt("result", resultJson);
                } else {
                    jsonObject.remove("result");
                    jsonObject.put("result", new JSONObject());
                }
            }
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            msg = e.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
            msg = e.getMessage();
        }
        // On any failure, including a result string that is not a JSON object, the input string is
        // returned unchanged.
        LogUtils.logErrorTagged("activitysdk_log", msg);
        return jsonStr;
    }

    /**
     * Marks the image-compression parameter keys that jsonToMapExcludingKeys drops: img, imgKey,
     * clipWidth, clipHeight and maxSize.
     */
    private static boolean isReservedKey(String key) {
        if ("img".equals(key)) {
            return true;
        } else if ("imgKey".equals(key)) {
            return true;
        } else if ("clipWidth".equals(key)) {
            return true;
        } else if ("clipHeight".equals(key)) {
            return true;
        } else if ("maxSize".equals(key)) {
            return true;
        }
        return false;
    }
}
