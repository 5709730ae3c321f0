package com.tortatix.dfga.sdk.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.TableUtils;
import com.tortatix.dfga.sdk.report.EventReporter;
import com.tortatix.dfga.sdk.utils.AppInfo;
import com.tortatix.dfga.sdk.utils.ExceptionUtil;
import com.tortatix.dfga.sdk.utils.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Database upgrades and the reports of database failures.
 */
public class DBUtil {

    public enum MigrationType {
        /**
         * Makes the table if it is missing and adds the columns it lacks.
         */
        ADD
    }

    public static void report(Context context, int code, String exception, Map<String, String> params) {
        // Passes an empty exception type, so no 'exceptionType' key is added.
        report(context, "", code, exception, params);
    }

    public static void report(Context context, String exceptionType, int code, String exception,
                              Map<String, String> params) {
        // Works on a copy so the added key never changes the caller's map; a null map starts
        // empty.
        Map<String, String> extras = params == null ? new HashMap<String, String>() : new HashMap<>(params);
        if (!TextUtils.isEmpty(exceptionType)) {
            extras.put("exceptionType", exceptionType);
        }
        // The code becomes the event key as a decimal string, e.g. 2001 becomes '2001', and goes
        // out under the configured app id.
        EventReporter.getInstance().reportEvent(context, AppInfo.getAppId(context), String.valueOf(code), exception, extras);
    }

    public static void migrate(Context context, SQLiteDatabase db, ConnectionSource source, Class<?> cls,
                               MigrationType type) {
        try {
            TableUtils.createTableIfNotExists(source, cls);
            DatabaseTableConfig<?> config = DatabaseTableConfig.fromClass(source.getDatabaseType(), cls);
            Set<String> columns = new HashSet<>();
            // Lists the table's actual column names, which are then checked against the columns
            // the class maps.
            Cursor cursor = db.rawQuery("PRAGMA table_info(" + config.getTableName() + ")", null);
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(cursor.getColumnIndex("name")));
            }
            cursor.close();
            for (FieldType field : config.getFieldTypes(source.getDatabaseType())) {
                if (!columns.contains(field.getColumnName())) {
                    // Only missing columns are added; existing ones are left as they are, and
                    // columns the class no longer maps stay in the table.
                    db.execSQL("ALTER TABLE " + config.getTableName() + " ADD COLUMN " + field.getColumnName());
                }
            }
        } catch (Exception e) {
            // Any failure while creating, reading or altering lands here and is reported with the
            // table class and migration type.
            Logger.e(ExceptionUtil.getStackTrace(e));
            Map<String, String> params = new HashMap<>();
            params.put("method", "migrate");
            params.put("table", cls.getName());
            params.put("type", String.valueOf(type));
            report(context, 2001, e.toString(), params);
        }
    }

    /**
     * Rows from before version 2 have no priority or source type: give them the defaults.
     */
    public static void migrateLegacy(Context context, SQLiteDatabase db) {
        try {
            db.execSQL("UPDATE event SET ref0 = ? WHERE ref0 IS NULL", new Object[]{"2"});
            db.execSQL("UPDATE event SET ref2 = ? WHERE ref2 IS NULL", new Object[]{"1"});
        } catch (Exception e) {
            Logger.e(ExceptionUtil.getStackTrace(e));
            Map<String, String> params = new HashMap<>();
            params.put("method", "migrateLegacy");
            report(context, 2001, e.toString(), params);
        }
    }
}
