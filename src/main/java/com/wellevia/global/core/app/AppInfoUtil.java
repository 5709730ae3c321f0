/*
 * Reads the app's identity for requests and reports: package name, version name from the package
 * manager, and channel values from the SDK's string resources through ResourceHelper.
 */
package com.wellevia.global.core.app;

import android.content.Context;
import android.content.pm.PackageManager;

import com.wellevia.global.base.resource.ResourceHelper;

/** The app's identity as the SDK reports it. */
public class AppInfoUtil {

    /** Whether the channel (the "channel" setting) is Google Play. */
    public static boolean isGooglePlay(Context context) {
        // The literal comes first, so a null setting gives false instead of throwing, and the
        // match ignores case.
        return "gp".equalsIgnoreCase(ResourceHelper.getString(context, "channel"));
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns an empty version instead of failing, so callers such as the config request
            // still send a value.
            return "";
        }
    }

    public static String getAppPackage(Context context) {
        return context.getPackageName();
    }

    public static int getChannelId(Context context) {
        // No default: a channelId setting that is not a whole number throws NumberFormatException.
        return Integer.parseInt(ResourceHelper.getString(context, "channelId"));
    }

    public static String getPlatform(Context context) {
        return "android";
    }
}
