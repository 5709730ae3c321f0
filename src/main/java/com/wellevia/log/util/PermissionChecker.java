package com.wellevia.log.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Arrays;
import java.util.List;

/**
 * Up to API 18 the answer comes from the manifest's requested permissions; above that it always
 * reports true and leaves runtime grants to the caller.
 */
public class PermissionChecker {
    public static boolean hasStoragePermission(Context context) {
        if (Build.VERSION.SDK_INT <= 18) {
            try {
                PackageManager packageManager = context.getPackageManager();
                // 4096 is the PackageManager flag that fills requestedPermissions; without it that
                // array stays null and the check would always fail.
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 4096);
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
