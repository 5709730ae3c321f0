/*
 * Watches the database file for writes and, once the file is larger than
 * DBConfig.DATABASE_MAX_SIZE, schedules a REACHED_DB_FILE_LIMITATION alarm with no delay; onEvent
 * does nothing more. The trim itself runs in trimOldEvents, reached through
 * DBManager.notifyObserver. It drops a share of events sized by how far the file is over the limit
 * and reports the sizes before and after.
 */
package com.tortatix.dfga.sdk.db;

import android.content.Context;
import android.os.FileObserver;
import android.util.Log;

import com.tortatix.dfga.sdk.alarm.AlarmScheduler;
import com.tortatix.dfga.sdk.service.ServiceAction;
import com.tortatix.dfga.sdk.utils.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * 监听数据文件大小是检测, 如果超过20M, 自动清理.
 *
 *
 */
final class DbSizeObserver extends FileObserver {

    private String dbPath;
    /**
     * Cleared while a trim runs, so trimOldEvents calls that read it in that time do not start
     * another trim.
     */
    private volatile boolean deleteFinished = true;
    private Context context;

    DbSizeObserver(Context context) {
        // Only MODIFY events are watched, and watching starts as soon as the observer is built.
        super(context.getDatabasePath(DBConfig.DATABASE_NAME).getAbsolutePath(), FileObserver.MODIFY);
        this.context = context;
        dbPath = context.getDatabasePath(DBConfig.DATABASE_NAME).getAbsolutePath();
        startWatching();
        Logger.debug("db monitor path = " + dbPath);
    }

    private void reportDeleteResult(long lengthBeforeDelete, File file, long totalEventSize,
                                    long deleteEventSize, boolean deleteResult) {
        Map<String, String> params = new HashMap<>();
        params.put("class", getClass().getName());
        params.put("method", "monitorWriteData");
        params.put("lengthBeforeDelete", String.valueOf(lengthBeforeDelete));
        // lengthAfterDelete is read here, after the trim has run.
        params.put("lengthAfterDelete", String.valueOf(file.length()));
        params.put("totalEventSize", String.valueOf(totalEventSize));
        params.put("deleteEventSize", String.valueOf(deleteEventSize));
        params.put("deleteResult", deleteResult ? "success" : "fail");
        params.put("totalSpace", String.valueOf(file.getTotalSpace()));
        params.put("usableSpace", String.valueOf(file.getUsableSpace()));
        params.put("lastModified", String.valueOf(file.lastModified()));
        DBUtil.report(context, 1011, "本地日志到达最大存储限制", params);
    }

    private void checkMaxSize() {
        File file = new File(dbPath);
        // A file exactly at the limit schedules nothing.
        if (file.length() > DBConfig.DATABASE_MAX_SIZE) {
            Log.e("DBObserver", "dbmax, monitorWriteData() reached max limitation");
            AlarmScheduler.schedule(
                    ServiceAction.REACHED_DB_FILE_LIMITATION, 0L);
        }
    }

    void trimOldEvents() {
        File file = new File(dbPath);
        long totalEventSize = DBManager.getInstance().getEventsSize(context);
        long lengthBeforeDelete = file.length();
        // Keeps the share of events the limit would hold if rows were spread evenly through the
        // file. With 30000 events in a 30 MiB file and a 20 MiB limit, 20971520 * 30000 / 31457280
        // = 20000, so 10000 are dropped. A file at or under the limit gives 0 or less, and nothing
        // runs.
        long deleteEventSize = totalEventSize - DBConfig.DATABASE_MAX_SIZE * totalEventSize / lengthBeforeDelete;
        Logger.debug("dbmax, deleteEventSize = " + deleteEventSize + ", mDeleteFinish = " + deleteFinished);

        if (deleteFinished && deleteEventSize >= 1) {
            deleteFinished = false;
            DBManager.getInstance().trimEvents(context, deleteEventSize);
            long eventSizeAfterDelete = DBManager.getInstance().getEventsSize(context);
            // The trim vacuums, so the file is back under the limit when it worked.
            boolean result = file.length() < DBConfig.DATABASE_MAX_SIZE;
            Logger.e("dbmax, result = " + result + ", eventSize = " + eventSizeAfterDelete);
            reportDeleteResult(lengthBeforeDelete, file, totalEventSize, deleteEventSize, result);
            deleteFinished = true;
        }
    }

    @Override
    public void onEvent(int event, String path) {
        switch (event) {
            case FileObserver.MODIFY:
                checkMaxSize();
                break;
            default:
                break;
        }
    }
}
