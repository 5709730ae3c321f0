/*
 * Opens the SDK database through ORMLite under DBConfig's name and version, making tables on a
 * fresh install and migrating columns on upgrade. Table creation failures are never thrown:
 * createTable and version260 log them and report code 2001 with the class, calling method and
 * table, so setup carries on to the next step.
 */
package com.tortatix.dfga.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.tortatix.dfga.sdk.bean.AppEvent;
import com.tortatix.dfga.sdk.bean.DeviceInfo;
import com.tortatix.dfga.sdk.bean.Event;
import com.tortatix.dfga.sdk.utils.ExceptionUtil;
import com.tortatix.dfga.sdk.utils.Logger;

import java.util.HashMap;
import java.util.Map;

final class DBHelper extends OrmLiteSqliteOpenHelper {

	private static final String TAG = "DBHelper";
    /**
     * Kept only to pass to DBUtil when reporting failures.
     */
    private Context mContext;

	DBHelper(Context context) {
		super(context, DBConfig.DATABASE_NAME, null,
                DBConfig.DATABASE_VERSION);
        mContext = context;
	}

    private void createTable(ConnectionSource source, Class cls, String method) {
        try {
            TableUtils.createTableIfNotExists(source, cls);
        } catch (Exception e) {
            Logger.e(ExceptionUtil.getStackTrace(e));
            Map<String, String> params = new HashMap<>();
            params.put("class", getClass().getName());
            params.put("method", method);
            params.put("table", cls.getName());
            DBUtil.report(mContext, 2001, e.toString(), params);
        }
    }

    private void version260(ConnectionSource source) {
        try {
            // createTableIfNotExists does nothing when the table already exists, so this can run
            // on every upgrade as well as on create.
            TableUtils.createTableIfNotExists(source, AppEvent.class);
        } catch (Exception e) {
            Logger.e(ExceptionUtil.getStackTrace(e));
            Map<String, String> params = new HashMap<>();
            params.put("class", getClass().getName());
            params.put("method", "version260");
            params.put("table", AppEvent.class.getName());
            DBUtil.report(mContext, 2001, e.toString(), params);
        }
    }

	/**
	 * Fresh install: makes the tables in DBConfig.classes and the app event table.
	 */
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource source) {
        // Each table gets its own try, so one failed table stops neither the others nor the
        // AppEvent table.
        for (Class cls : DBConfig.classes) {
            createTable(source, cls, "onCreate");
        }
        version260(source);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource source,
			int oldVersion, int newVersion) {
        // Every upgrade runs the ADD migration on both tables and makes the app event table if it
        // is missing, whatever the old version was.
        if (oldVersion < DBConfig.DATABASE_VERSION) {
			Logger.info(TAG, "DfgaSDK onUpgrade database from:" + oldVersion
                    + "to:" + newVersion);
            DBUtil.migrate(mContext, db, source, Event.class, DBUtil.MigrationType.ADD);
            DBUtil.migrate(mContext, db, source, DeviceInfo.class, DBUtil.MigrationType.ADD);
            version260(source);
            // Only databases older than version 2 also get the legacy migration, after the other
            // steps; an upgrade from 5 to 6 runs just the two ADD migrations and version260.
            if (oldVersion < 2) {
                DBUtil.migrateLegacy(mContext, db);
            }
		}
	}
}
