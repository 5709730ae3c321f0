/*
 * Read-only view of an event's timestamp, key, type and derived key.
 */
package com.tortatix.dfga.sdk.bean;

/**
 * 事件记录
 */
public interface EventRecord {
    /**
     * 生成事件标志
     */
    String makeKeyByEvent();

    String getTimestamp();

    String getEventKey();

    String getType();
}
