package com.wellevia.global.core.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.wellevia.global.base.util.SpUtil;
import com.wellevia.global.core.config.AIHelpConfigManager;

import java.util.Locale;

/** The SDK's language: the one the game set, else the config's default, else the device's. */
public class LanguageUtil {
    private static final String KEY_LANGUAGE = "preference_param_language";

    public static void setLanguage(Context context, Locale locale) {
        // Stored as a BCP 47 tag, e.g. Locale.SIMPLIFIED_CHINESE gives "zh-CN".
        SpUtil.putString(KEY_LANGUAGE, locale.toLanguageTag());
    }

    /** A language tag, such as "en" or "zh-CN". */
    public static String getLanguage(Context context) {
        String language = SpUtil.getString(KEY_LANGUAGE);
        // An empty stored value counts as unset.
        if (TextUtils.isEmpty(language)) {
            language = AIHelpConfigManager.getInstance().getDefaultLanguage();
        }
        // The device's locale comes last, so the result is never empty.
        return TextUtils.isEmpty(language) ? Locale.getDefault().toLanguageTag() : language;
    }

    /** A context whose resources are in the given language. */
    public static Context createLanguageContext(Context context, String language) {
        // Copies the configuration, so only the locale changes and the given context stays as it
        // is.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(Locale.forLanguageTag(language));
        return context.createConfigurationContext(configuration);
    }

    public static Context getLocalizedContext(Context context, String language) {
        return createLanguageContext(context, language);
    }

    /** The SDK's name of a language: the language, with the region for Chinese ("zh-CN", "zh-TW"). */
    public static String toSdkLanguage(String language) {
        Locale locale = Locale.forLanguageTag(language);
        // Chinese keeps its region: "zh-Hant-TW" gives "zh-TW". Other languages drop it: "en-US"
        // gives "en". A bare "zh" gives "zh-".
        return "zh".equals(locale.getLanguage()) ? "zh-" + locale.getCountry() : locale.getLanguage();
    }

    /** The support chat's name of an SDK language, such as "zh_CN". */
    public static String toAIHelpLanguage(String language) {
        // e.g. "zh-CN" gives "zh_CN".
        return language.replace('-', '_');
    }
}
