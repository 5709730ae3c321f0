/*
 * Reports whether the app may write to external storage. On API 18 and below it checks that
 * WRITE_EXTERNAL_STORAGE is listed among the package's requested permissions. On later versions it
 * returns true without checking anything.
 */
package com.wellevia.log.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Arrays;
import java.util.List;

public class PermissionChecker {
    public static boolean hasStoragePermission(Context context) {
        // JELLY_BEAN_MR2 is API 18. Any later version skips the manifest lookup entirely and
        // reaches the final return true.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                PackageManager packageManager = context.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
                String[] requestedPermissions = packageInfo.requestedPermissions;
                if (requestedPermissions == null || requestedPermissions.length == 0) {
                    return false;
                }
                List<String> requestedPermissionsList = Arrays.asList(requestedPermissions);
                return requestedPermissionsList.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }
}
