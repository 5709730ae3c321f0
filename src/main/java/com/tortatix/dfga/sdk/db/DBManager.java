/*
 * Serves as the single shared entry point to the SDK database. Each public method calls initDaos,
 * makes one DAO call on Event, AppEvent or DeviceInfo rows, and turns any exception into a log
 * line plus an error report instead of throwing. On failure callers get a fallback: -1 from
 * counts, null from queries, false from writes and 0 from trimOverflowAppEvents. Most public
 * methods are synchronized on the singleton, as is initDaos. deleteEventsBefore,
 * trimOverflowAppEvents, deleteAppEventsBefore, initObserver and notifyObserver are not.
 */
package com.tortatix.dfga.sdk.db;

import android.content.Context;

import com.tortatix.dfga.sdk.alarm.AlarmScheduler;
import com.tortatix.dfga.sdk.bean.AppEvent;
import com.tortatix.dfga.sdk.bean.DeviceInfo;
import com.tortatix.dfga.sdk.bean.Event;
import com.tortatix.dfga.sdk.service.ServiceAction;
import com.tortatix.dfga.sdk.utils.CommonUtils;
import com.tortatix.dfga.sdk.utils.ExceptionUtil;
import com.tortatix.dfga.sdk.utils.Logger;
import com.tortatix.dfga.sdk.utils.ReportUtil;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * Database operation management
 *
 *
 */
public class DBManager {

    /**
     * These DAO fields are rebuilt by initDaos on every call, so each method reads them only right
     * after that call.
     */
    private AppEventDao appEventDao;
    private DeviceInfoDao deviceInfoDao;
    private EventDao eventDao;
    /**
     * Held weakly; once the helper has been collected, initDaos makes a new one.
     */
    private WeakReference<DBHelper> helperRef;
    /**
     * Volatile so that initObserver's first check, made outside the lock, sees an observer only
     * once it is fully built.
     */
    private volatile DbSizeObserver dbObserver;


    private DBManager() {

    }

    public static DBManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Counts the failure under its method and code, and sends a report with how many times it was
     * counted.
     */
    private void reportError(Context context, String method, int code,
                             Exception e, Map<String, String> params) {
        String key = ReportUtil.buildKey(method, code);
        ReportUtil.getStore(context).add(key);

        // The report goes out only when the store holds the key after the add, carrying the
        // store's count for that method and code as times.
        if (ReportUtil.getStore(context).contains(key)) {
            int len = ReportUtil.getStore(context).count(key);
            params.put("times", String.valueOf(len));
            reportErrorMessage(context, method, code, e.toString(), params);
        }
    }

    private void reportErrorMessage(Context context, String method, int code,
                                    String exception, Map<String, String> params) {
        sendReport(context, method, "", code, exception, params);
    }

    /**
     * Writes the class, the method, the native heap sizes, the memory sizes and the storage sizes
     * into params, which is the caller's own map when one is passed, then reports with an empty
     * exception type.
     */
    private void sendReport(Context context, String method,
                            String exceptionType, int code, String exception,
                            Map<String, String> params) {
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("class", getClass().getName());
        params.put("method", method);
        // These figures are read at report time, so each report shows the device's state when the
        // failure was handled.
        params.put("nativeHeapFree",
                CommonUtils.getNativeHeapFree());
        params.put("nativeHeapSize",
                CommonUtils.getNativeHeapSize());
        params.put("availableMemSize",
                CommonUtils.getAvailableMemSize(context));
        params.put("totalMemSize",
                CommonUtils.getTotalMemSize(context));
        params.put("availableSdSize",
                CommonUtils.getAvailableSdSize());
        params.put("totalSdSize",
                CommonUtils.getTotalSdSize());

        DBUtil.report(context, exceptionType,
                code, exception, params);
    }

    /**
     * The helper is made again only if it has been collected; every call builds fresh DAOs from it.
     */
    private synchronized void initDaos(Context context) throws SQLException {
        // helperRef is null before the first call, and get() returns null once the helper has been
        // collected; in either case a new helper is made.
        DBHelper helper = helperRef == null ? null : helperRef.get();
        if (helper == null) {
            helper = new DBHelper(context);
            helperRef = new WeakReference<>(helper);
        }
        deviceInfoDao = new DeviceInfoDao(helper);
        eventDao = new EventDao(helper);
        appEventDao = new AppEventDao(helper);
    }

    private List<DeviceInfo> getDeviceInfoList(Context context) {
        // Stays null when building the DAOs or running the query fails, and getDeviceInfo treats
        // that like an empty table.
        List<DeviceInfo> deviceInfos = null;
        try {
            initDaos(context);
            deviceInfos = deviceInfoDao.getDeviceInfoList();
        } catch (Exception e) {
            Logger.e(ExceptionUtil.getStackTrace(e));

            Map<String, String> params = new HashMap<>();
            params.put("stackTrace",
                    ExceptionUtil.getStackTrace(e));
            // The reported method name comes from entry 2 of the current stack trace rather than a
            // literal. Code 1009 marks every read in this class; 1008 marks saves, updates and the
            // time- or overflow-based deletes; 1010 marks trimEvents, the list deletes and
            // saveEvents.
            reportError(
                    context,
                    Thread.currentThread().getStackTrace()[2]
                            .getMethodName(),
                    1009, e, params);
        }
        return deviceInfos;
    }

    public synchronized long countEventsByType(Context context, String type) {
        // -1 marks a failed count, kept apart from a real count of zero.
        long len = -1;
        try {
            initDaos(context);
            len = eventDao.countByType(type);
        } catch (Exception e) {
            Logger.e(ExceptionUtil.getStackTrace(e));

            Map<String, String> params = new HashMap<>();
            params.put("type", type);
            params.put("stackTrace",
                    ExceptionUtil.getStackTrace(e));
            reportError(
                    context,
                    Thread.currentThread().getStackTrace()[2]
                            .getMethodName(),
                    1009, e, params);
        }
        return len;
    }

    public synchronized DeviceInfo getDeviceInfo(Context context) {
        List<DeviceInfo> deviceInfos = getDeviceInfoList(context);
        DeviceInfo info = null;
        // Only the first stored row is returned; null means the read failed or the table is empty.
        if (deviceInfos != null && !deviceInfos.isEmpty()) {
            info = deviceInfos.get(0);
        }
        return info;
    }

    public synchronized List<Event> queryEvents(Context context,
                                                Long piece, String type) {
        List<Event> events = null;
        try {
            initDaos(context);
            events = eventDao.queryByType(piece, type);
        } catch (Exception e) {
            Logger.e(ExceptionUtil.getStackTrace(e));

            Map<String, String> params = new HashMap<>();
            // piece is reported through String.valueOf, so a null piece shows as "null". Unlike
            // the failures of the counts, query failures carry no stack trace in params.
            params.put("piece", String.valueOf(piece));
            params.put("type", type);
            reportError(
                    context,
                    Thread.currentThread().getStackTrace()[2]
                            .getMethodName(),
                    1009, e, params);
        }
        return events;
    }

    public void initObserver(Context context, int maxEventCount) {
        // The delete-older-events alarm is scheduled with zero delay on every call, even when the
        // observer already exists.
        AlarmScheduler.schedule(
                ServiceAction.DELETE_OLDER_EVENTS, 0L);
        // Double-checked creation: the lock is taken only while no observer exists, and the second
        // check stops two threads from each making one.
        if (dbObserver == null) {
            synchronized (this) {
                if (dbObserver == null) {
                    dbObserver = new DbSizeObserver(context);
                }
            }
        }
    }

    public synchronized void trimEvents(Context context, long eventSize) {
        try {
            initDaos(context);
            // eventSize is the number of events to drop, as worked out by
            // DbSizeObserver.trimOldEvents, and is passed on unchanged to EventDao.deleteExpired.
            eventDao.deleteExpired(eventSize);
        } catch (Exception e) {
            Logger.e(ExceptionUtil.getStackTrace(e));

            Map<String, String> params = new HashMap<>();
            params.put("stackTrace",
                    ExceptionUtil.getStackTrace(e));
            reportError(
                    context,
                    Thread.currentThread().getStackTrace()[2]
                            .getMethodName(),
                    1010, e, params);
        }
    }

    public synchronized boolean saveDeviceInfo(Context context, DeviceInfo deviceInfo) {
        boolean success = false;
        try {
            initDaos(context);
            DeviceInfo saved = deviceInfoDao.save(deviceInfo);
            // A save counts as done when the DAO hands back a non-null row.
            success = saved != null;
        } catch (Exception e) {
            Logger.e(ExceptionUtil.getStackTrace(e));

            Map<String, String> params = new HashMap<>();
            params.put("exception", e.toString());
            params.put("stackTrace",
                    ExceptionUtil.getStackTrace(e));
            reportError(context, Thread.currentThread()
                    .getStackTrace()[2].getMethodName(), 1008, e, params);
        }
        return success;
    }

    public synchronized boolean updateDeviceInfo(Context context, DeviceInfo newDeviceInfo,
                                                 long rows) {
        boolean success = false;
        try {
            initDaos(context);
            int updateRows = deviceInfoDao.update(newDeviceInfo, rows);
            // Success needs at least one changed row; zero rows updated returns false without any
            // report.
            success = updateRows > 0;
        } catch (Exception e) {
            Logger.e(ExceptionUtil.getStackTrace(e));

            Map<String, String> params = new HashMap<>();
            params.put("exception", e.toString());
            params.put("stackTrace",
                    ExceptionUtil.getStackTrace(e));
            reportError(context, Thread.currentThread()
                    .getStackTrace()[2].getMethodName(), 1008, e, params);
        }
        return success;
    }

    public synchronized boolean insertEvent(Context context, Event event) {
        boolean success = false;
        try {
            initDaos(context);
            Event saved = eventDao.save(event);
            success = saved != null;
        } catch (Exception e) {
            Logger.e(ExceptionUtil.getStackTrace(e));

            Map<String, String> params = new HashMap<>();
            // A failed insert reports the event itself along with the exception and the stack
            // trace.
            params.put("event", event.toString());
            params.put("exception", e.toString());
            params.put("stackTrace",
                    ExceptionUtil.getStackTrace(e));
            reportError(context, Thread.currentThread().getStackTrace()[2].getMethodName(), 1008, e, params);
        }
        return success;
    }

    /**
     * 删除已上传的事件
     */
    public synchronized boolean deleteEvents(Context context, List<Event> events) {
        boolean success = false;
        try {
            initDaos(context);
            // True only if at least one listed row was removed; rows that are no longer there give
            // false without a report.
            success = eventDao.deleteEvents(events) > 0;
        } catch (Exception e) {
            Logger.e(ExceptionUtil.getStackTrace(e));

            Map<String, String> params = new HashMap<>();
            // The whole list is written into the report, so a large batch makes a large report.
            params.put("events", Arrays.toString(events.toArray()));
            params.put("stackTrace",
                    ExceptionUtil.getStackTrace(e));
            reportError(context, Thread.currentThread().getStackTrace()[2].getMethodName(), 1010, e, params);
        }
        return success;
    }

    public synchronized boolean saveEvents(Context context, List<Event> events) {
        boolean success = false;
        try {
            initDaos(context);
            int numInsert = eventDao.saveAll(events);
            // True as soon as saveAll reports one or more rows, whatever the size of the list.
            success = numInsert > 0;
        } catch (Exception e) {
            Logger.e(ExceptionUtil.getStackTrace(e));

            Map<String, String> params = new HashMap<>();
            params.put("events", Arrays.toString(events.toArray()));
            params.put("stackTrace",
                    ExceptionUtil.getStackTrace(e));
            reportError(context, Thread.currentThread().getStackTrace()[2].getMethodName(), 1010, e, params);
        }
        return success;
    }

    public synchronized long getEventsSize(Context context) {
        // DbSizeObserver.trimOldEvents uses this count, or -1 on failure, in its trim formula.
        long count = -1L;
        try {
            initDaos(context);
            count = eventDao.countAll();
        } catch (Exception e) {
            Logger.e(ExceptionUtil.getStackTrace(e));

            Map<String, String> params = new HashMap<>();
            params.put("stackTrace",
                    ExceptionUtil.getStackTrace(e));
            reportError(
                    context,
                    Thread.currentThread().getStackTrace()[2]
                            .getMethodName(),
                    1009, e, params);
        }

        return count;
    }

    public synchronized long countEventsBySource(Context context, int sourceType) {
        long len = -1;
        try {
            initDaos(context);
            len = eventDao.countBySourceType(sourceType);
        } catch (Exception e) {
            Logger.e(ExceptionUtil.getStackTrace(e));

            Map<String, String> params = new HashMap<>();
            params.put("sourceType", String.valueOf(sourceType));
            params.put("stackTrace",
                    ExceptionUtil.getStackTrace(e));
            reportError(
                    context,
                    Thread.currentThread().getStackTrace()[2]
                            .getMethodName(),
                    1009, e, params);
        }
        return len;
    }

    public synchronized long countAppEventsByType(Context context, String type) {
        long len = -1;
        try {
            initDaos(context);
            len = appEventDao.countByType(type);
        } catch (Exception e) {
            Logger.e(ExceptionUtil.getStackTrace(e));

            Map<String, String> params = new HashMap<>();
            params.put("type", type);
            params.put("stackTrace",
                    ExceptionUtil.getStackTrace(e));
            reportError(
                    context,
                    Thread.currentThread().getStackTrace()[2]
                            .getMethodName(),
                    1009, e, params);
        }
        return len;
    }

    /**
     * 取出app事件
     */
    public synchronized List<AppEvent> queryAppEvents(Context context, Long piece, String type) {
        List<AppEvent> events = null;
        try {
            initDaos(context);
            events = appEventDao.queryByType(piece, type);
        } catch (Exception e) {
            Logger.e(ExceptionUtil.getStackTrace(e));

            Map<String, String> params = new HashMap<>();
            params.put("piece", String.valueOf(piece));
            params.put("type", type);
            reportError(
                    context,
                    Thread.currentThread().getStackTrace()[2]
                            .getMethodName(),
                    1009, e, params);

        }
        return events;
    }

    public void notifyObserver() {
        // initObserver must have run first, since dbObserver stays null until then.
        dbObserver.trimOldEvents();
    }

    public void deleteEventsBefore(Context context, long timeStamp) {
        try {
            initDaos(context);
            eventDao.deleteBefore(timeStamp);
        } catch (Exception e) {

            Logger.e(ExceptionUtil.getStackTrace(e));

            Map<String, String> params = new HashMap<>();
            // Failures are reported under code 1008 with the cutoff time.
            params.put("timeStamp", String.valueOf(timeStamp));
            params.put("stackTrace",
                    ExceptionUtil.getStackTrace(e));
            reportError(context, Thread.currentThread().getStackTrace()[2].getMethodName(), 1008, e, params);
        }
    }

    /**
     * 删除app事件
     */
    public synchronized boolean deleteAppEvents(Context context, List<AppEvent> events) {
        boolean success = false;
        try {
            initDaos(context);
            // True only if at least one listed row was deleted.
            success = appEventDao.deleteEvents(events) > 0;
        } catch (Exception e) {
            Logger.e(ExceptionUtil.getStackTrace(e));

            Map<String, String> params = new HashMap<>();
            params.put("events", Arrays.toString(events.toArray()));
            params.put("stackTrace",
                    ExceptionUtil.getStackTrace(e));
            reportError(context, Thread.currentThread().getStackTrace()[2].getMethodName(), 1010, e, params);
        }
        return success;
    }

    /**
     * 删除 app事件溢出的部分
     * @return 删除的条数
     */
    public long trimOverflowAppEvents(Context context) {
        long effect = 0;
        try {
            initDaos(context);
            // AppEventDao.deleteOverflow catches its own failures and returns 0, so 0 here covers
            // both nothing to trim and a failed trim; the catch below sees only failures from
            // initDaos.
            effect = appEventDao.deleteOverflow();
        } catch (Exception e) {
            Logger.e(ExceptionUtil.getStackTrace(e));

            Map<String, String> params = new HashMap<>();
            params.put("stackTrace",
                    ExceptionUtil.getStackTrace(e));
            reportError(context, Thread.currentThread().getStackTrace()[2].getMethodName(), 1008, e, params);
        }
        return effect;
    }

    /**
     * 删除时间戳 <= timeStamp 的事件
     */
    public void deleteAppEventsBefore(Context context, long timeStamp) {
        try {
            initDaos(context);
            // AppEventDao keeps rows with priority 1 past the cutoff, and because it catches its
            // own failures, only initDaos failures are reported here.
            appEventDao.deleteExpired(timeStamp);
        } catch (Exception e) {
            Logger.e(ExceptionUtil.getStackTrace(e));

            Map<String, String> params = new HashMap<>();
            params.put("timeStamp", String.valueOf(timeStamp));
            params.put("stackTrace",
                    ExceptionUtil.getStackTrace(e));
            reportError(context, Thread.currentThread().getStackTrace()[2].getMethodName(), 1008, e, params);
        }
    }

    /**
     * The holder is loaded on the first getInstance call, and class initialization builds the
     * single instance exactly once.
     */
    private static class SingletonHolder {
        private static final DBManager INSTANCE = new DBManager();
    }
}
