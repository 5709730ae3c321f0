package com.tortatix.dfga.sdk.db;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;
import com.tortatix.dfga.sdk.bean.DeviceInfo;
import com.tortatix.dfga.sdk.bean.Event;

public final class DBConfig extends OrmLiteConfigUtil {

    /**
     * File size limit in bytes, 20 MiB, checked by DbSizeObserver.
     */
    static long DATABASE_MAX_SIZE = 20 * 1024 * 1024;
    /**
     * Raising this makes DBHelper.onUpgrade run on databases already installed.
     */
    static final int DATABASE_VERSION = 6;

    static final int VERSION_260 = 5;

    static final String CONFIG_FILE_NAME = "ormLite_config";
    static final String DATABASE_NAME = "dfga_sdk_db1.db";
    /**
     * Tables made on a fresh install; DBHelper makes the AppEvent table on its own.
     */
    static final Class<?>[] classes = new Class[]{
            DeviceInfo.class,
            Event.class
    };

    /**
     * 保留最近的天数内的数据
     */
    public static final int SEVEN_DAYS = 7;

    /**
     * 数据库的最大条数上限
     */
    public static final int MAX_COUNT_OF_EVENTS = 10000;
}
