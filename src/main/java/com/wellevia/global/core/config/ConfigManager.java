package com.wellevia.global.core.config;

import android.content.Context;

import com.google.gson.Gson;
import com.wellevia.global.core.bean.GetConfigBean;

/** The config cache: the last config that the server sent. */
public class ConfigManager {
    private static final String PREFS = "global_sdk_config";
    private static final String KEY = "config";
    private static final ConfigManager INSTANCE = new ConfigManager();

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    /** The cached config, or null when there is none. */
    public GetConfigBean load(Context context) {
        // Null when nothing was saved. Gson throws JsonSyntaxException if the stored text does not
        // parse.
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null);
        return json == null ? null : new Gson().fromJson(json, GetConfigBean.class);
    }

    public void save(Context context, GetConfigBean config) {
        // apply() writes to disk in the background, but a following load already sees the new
        // value.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, new Gson().toJson(config)).apply();
    }
}
