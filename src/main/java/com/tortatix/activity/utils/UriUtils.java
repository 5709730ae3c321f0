/*
 * Any Uri that is not a file Uri, not only a content Uri, goes through the content resolver query;
 * an exception there is logged and gives null, and the cursor is closed whether or not a row was
 * read.
 */
package com.tortatix.activity.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class UriUtils {

    /**
     * 由 uri 得到文件路径: file uri 直接取路径, content uri 查询 DATA 列, 取不到返回 null
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // The column itself may hold null for a row, which is returned as is.
                return cursor.getString(0);
            }
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
