/*
 * Static JSON helpers built on Gson and org.json. Parsing goes through fromJson, which keeps only
 * @Expose fields, or through fromJsonClass, which uses a plain Gson. Both return null instead of
 * throwing. toJson serializes with a custom exclusion strategy and then passes the tree through
 * inline, so string values that hold JSON objects come out as nested objects. The remaining
 * helpers read one key or turn a string map into JSON, and return fixed defaults on empty or bad
 * input.
 */
package com.tortatix.dfga.sdk.net;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.tortatix.dfga.sdk.gson.AnnotationExclusionStrategy;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    public JsonUtils() {
        super();
    }

    /**
     * 这个是GSON转换,传入对象可以获取，其中List跟map是通过TypeToken来完成转换
     */
    public static <T> T fromJson(String json, TypeToken<T> typetoken) {
        try {
            // Only fields marked with @Expose are read, so unannotated fields stay at their
            // defaults.
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            return gson.fromJson(json, typetoken.getType());
        } catch (Exception e) {
            // Any Gson failure, including malformed JSON or a type mismatch, becomes null, so
            // callers must null-check.
            return null;
        }
    }
    /**
     * 这个是包装类GSON转换,传入对象可以获取，不包含List等容器类对象
     */
    public static <T> T fromJsonClass(String json, Class<T> classOfT){
        try {
            // Unlike fromJson, this plain Gson ignores @Expose and fills every matching field.
            Gson gson = new  Gson();
            return gson.fromJson(json, classOfT);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 这个是GSON转换（使用排除策略，不转义HTML），内容为JSON对象的字符串写成该对象；对象为null时返回空字符串
     */
    public static <T> String toJson(T object) {
        if(object == null){
            return "";
        }
        AnnotationExclusionStrategy ase = new AnnotationExclusionStrategy();
        Gson gson = new GsonBuilder().disableHtmlEscaping().setExclusionStrategies(ase).create();
        // The tree is built first so that inline can rewrite embedded JSON strings before the
        // final text is written.
        return gson.toJson(inline(gson.toJsonTree(object)));
    }

    /**
     * A string that holds a JSON object is written as that object, and other strings keep their
     * escapes.
     */
    private static JsonElement inline(JsonElement element) {
        // Only strings starting with "{" are tried, so a string such as "[1,2]" stays a string. A
        // successful parse is inlined again, so JSON nested inside JSON also unwraps.
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString() && element.getAsString().startsWith("{")) {
            try {
                return inline(JsonParser.parseString(element.getAsString()));
            } catch (Exception e) {
                // When the text only looks like an object but fails to parse, the original string
                // is kept unchanged.
                return element;
            }
        }
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                // The tree comes from toJsonTree and is mutated in place. For example, the value
                // "{\"a\":1}" becomes {"a":1}.
                entry.setValue(inline(entry.getValue()));
            }
        } else if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                array.set(i, inline(array.get(i)));
            }
        }
        return element;
    }

    /**
     * 取消JSON字符串转义符号，空字符串返回"{}"
     */
    @Deprecated
    public static String unescapeJson(String s){
        if(TextUtils.isEmpty(s)) {
            return "{}";
        }
        // The replacements run in sequence. For example, "{\"a\":1}" becomes "{"a":1}" after the
        // second step, and becomes {"a":1} after the fifth and sixth steps remove the outer
        // quotes.
        return s.replace("\\\\", "")
                .replace("\\\"", "\"")
                .replace("\"[\"", "\"[")
                .replace("\"]\"", "]\"")
                .replace("\"{", "{")
                .replace("}\"", "}");
    }

    public static String getString(String json, String name) {
        String value = "";
        try {
            // A parse failure or a missing key raises JSONException, which leaves the empty-string
            // default in place.
            value = new JSONObject(json).getString(name);
        } catch (JSONException e) {
        }
        return value;
    }

    public static String mapToJson(Map<String, String> map){
        // A null or empty map yields "{}" rather than an empty string.
        if(map == null || map.size() < 1){
            return "{}";
        }
        JSONObject jsonObject = new JSONObject(map);
        return jsonObject.toString();
    }

}
