/*
 * Stand-in for Lebian's resource-delivery SDK (not served by a registry): this build is the full
 * package, so there is nothing to deliver: not a small package, download finished, sizes 0, and a
 * full-resource download reports RESULT_SUCCESS at once. Called members only.
 */
package com.excelliance.assetsonly;

import android.content.Context;

import java.io.File;

public class LebianSdk {
    public static final int RESULT_SUCCESS = 0;

    public static boolean isSmallPkg(Context context) {
        return false;
    }

    public static boolean isDownloadFinished(Context context) {
        return true;
    }

    public static long getTotalSize(Context context) {
        return 0;
    }

    public static long getCurrentDlSize(Context context) {
        return 0;
    }

    /** The folder of downloaded resources, ending with a separator. */
    public static String getResCachePath(Context context) {
        return context.getFilesDir().getPath() + File.separator + "lebian" + File.separator;
    }

    public static void downloadFullRes(Context context, boolean showProgress, IDownloadFullResCallback callback) {
        callback.onDownloadResult(RESULT_SUCCESS);
    }
}
