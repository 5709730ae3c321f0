/*
 * Runs the AppEvent table's queries for DBManager through an ORMLite DAO made from the shared
 * DBHelper. It gives counts, a per-type fetch of recent rows and two raw-SQL deletes on app_event.
 * The two deletes catch, print and log their own exceptions, so callers see no failure from them.
 */
package com.tortatix.dfga.sdk.db;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.tortatix.dfga.sdk.bean.AppEvent;
import com.tortatix.dfga.sdk.utils.Logger;
import com.tortatix.dfga.sdk.utils.TimeUtil;

import java.sql.SQLException;
import java.util.List;

/**
 * @hide
 */
final class AppEventDao {
    private RuntimeExceptionDao<AppEvent, Long> dao;

    AppEventDao(DBHelper helper) {
        if (dao == null) {
            dao = helper.getRuntimeExceptionDao(AppEvent.class);
        }
    }

    int deleteEvents(List<AppEvent> events) {
        return dao.delete(events);
    }

    long countAll() throws Exception {
        return dao.countOf();
    }

    long countByType(String type) throws Exception {
        PreparedQuery<AppEvent> preparedQuery = dao.queryBuilder()
                .setCountOf(true).where().eq("type", type)
                .prepare();
        return dao.countOf(preparedQuery);
    }

    /**
     * Returns at most piece rows of the given type stamped later than seven days ago, in ascending
     * priority order.
     */
    List<AppEvent> queryByType(Long piece, String type)
            throws SQLException {
        QueryBuilder<AppEvent, Long> builder = dao.queryBuilder();
        builder.where().eq("type", type).and()
                .gt("timestamp", TimeUtil.daysAgo(DBConfig.SEVEN_DAYS));

        builder.orderBy("priority", true);
        builder.limit(piece);
        return builder.query();
    }

    /**
     * 删除过期的事件
     */
    void deleteExpired(long timeStamp) {
        try {
            // Rows with priority 1 are kept whatever their age.
            String sql = String.format("delete from %s where timestamp <= %s and priority != 1", "app_event", timeStamp);
            dao.executeRaw(sql);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e.toString());
        }
    }

    long deleteOverflow() throws SQLException {
        long effect = 0;
        try {
            long offset = DBConfig.MAX_COUNT_OF_EVENTS;
            // 可删除的条数
            long rangeToTrim = countAll() - offset;
            if (rangeToTrim > 0) {
                String sql = String.format("delete from %s where id in (select id from %s order by priority asc, timestamp desc limit %s offset %s)",
                        "app_event", "app_event",
                        rangeToTrim, offset);
                effect =  dao.executeRaw(sql);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e.toString());
        }
        return effect;
    }
}
