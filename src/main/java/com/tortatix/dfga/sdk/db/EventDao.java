/*
 * Wraps ORMLite access to the event table: saving, counting, reading a prioritised batch of one
 * type, and deleting by list, by age or by count.
 */
package com.tortatix.dfga.sdk.db;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.tortatix.dfga.sdk.bean.Event;

import java.sql.SQLException;
import java.util.List;

/**
 * @hide
 */
final class EventDao {
    private RuntimeExceptionDao<Event, Integer> dao;

    EventDao(DBHelper helper) {
        dao = helper.getRuntimeExceptionDao(Event.class);
    }

    Event save(Event event) {
        return dao.create(event) == 1 ? event : null;
    }

    int saveAll(List<Event> events) {
        return dao.create(events);
    }

    int deleteEvents(List<Event> events) {
        return dao.delete(events);
    }

    long countAll() {
        return dao.countOf();
    }

    long countByType(String type) throws SQLException {
        return dao.queryBuilder().where().eq("type", type).countOf();
    }

    long countBySourceType(int sourceType) throws SQLException {
        // The source type is compared as its decimal string, e.g. 1 as '1'.
        return dao.queryBuilder().where().eq(Event.SOURCE_TYPE, String.valueOf(sourceType)).countOf();
    }

    /**
     * Up to piece events of this type, lowest priority value first, oldest first within a priority.
     */
    List<Event> queryByType(Long piece, String type) throws SQLException {
        QueryBuilder<Event, Integer> builder = dao.queryBuilder();
        builder.where().eq("type", type);
        builder.orderBy(Event.PRIORITY, true).orderBy(Event.ID, true);
        // Caps the batch at piece rows.
        builder.limit(piece);
        return builder.query();
    }

    /**
     * 删除时间戳早于 timeStamp 的事件
     */
    int deleteBefore(long timeStamp) {
        // Casting makes the comparison numeric, so a timestamp of '999' counts as earlier than
        // '1000', which a text comparison would not.
        return dao.executeRaw("delete from event where cast(timestamp as integer) < ?", String.valueOf(timeStamp));
    }

    /**
     * 删除最早的 eventSize 条事件, then vacuums so that the file shrinks.
     */
    int deleteExpired(long eventSize) {
        // The subquery picks the eventSize oldest rows by numeric timestamp, with id breaking
        // ties; the returned count is that delete's row count.
        int deleted = dao.executeRaw("delete from event where id in (select id from event order by cast(timestamp as integer) asc, id asc limit ?)",
                String.valueOf(eventSize));
        // Rebuilds the database file so the freed pages are released; its result is not part of
        // the return value.
        dao.executeRaw("vacuum");
        return deleted;
    }
}
