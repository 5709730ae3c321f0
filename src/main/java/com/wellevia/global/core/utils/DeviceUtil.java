/*
 * Gives two ids. getNdid reads the system's ANDROID_ID, or "" when it is null. getUdid returns a
 * random UUID stored through SpUtil on first use, so it stays the same until that storage is
 * cleared. getDeviceId returns that udid, and getVersionCode falls back to 0 on any error.
 */
package com.wellevia.global.core.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.wellevia.global.base.util.SpUtil;

import java.util.UUID;

/** The device's ids: ndid, the system's id; udid, the SDK's own id, made once and kept. */
public class DeviceUtil {

    public static String getNdid(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getUdid(Context context) {
        String udid = SpUtil.getString("preference_param_udid");
        // An empty stored value counts as missing and is replaced, so a blank udid is never
        // returned.
        if (TextUtils.isEmpty(udid)) {
            udid = UUID.randomUUID().toString();
            SpUtil.putString("preference_param_udid", udid);
        }
        return udid;
    }

    public static String getDeviceId(Context context) {
        return getUdid(context);
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }
}
