/*
 * Answers app-level questions for the SDK: the configured ids through SdkParams and TaskManager,
 * and the package name and versions through the PackageManager. The version getters do not throw;
 * a failed lookup gives the 'null' placeholder.
 */
package com.tortatix.dfga.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.tortatix.dfga.sdk.core.SdkParams;
import com.tortatix.dfga.sdk.core.TaskManager;

/**
 * The app's ids and versions, as the SDK was given them and as the package says.
 */
public class AppInfo {

    public static int getAppId(Context context) {
        return SdkParams.getAppId(context);
    }

    public static int getTid(Context context) {
        return SdkParams.getTaskId(context);
    }

    public static int getAid(Context context, int tid) {
        // A tid other than the configured task gets TaskManager's empty TaskInfo, so the result is
        // that object's default aid.
        return TaskManager.getInstance().getTaskInfo(context, tid).getAid();
    }

    public static String getProjectName(Context context) {
        return context.getPackageName();
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            // Flags 0 asks only for the basic package fields; each version getter repeats this
            // lookup.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            Logger.e(ExceptionUtil.getStackTrace(e));
            return null;
        }
    }

    public static String getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // versionCode is returned as its decimal string.
        return info == null ? Constant.DefaultValue.NULL : String.valueOf(info.versionCode);
    }

    public static String getAppVersion(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? Constant.DefaultValue.NULL : info.versionName;
    }
}
