package com.tortatix.dfga.sdk.request;

/**
 * Priority values of an upload request.
 *
 * */
public enum Priority {
    /**
     * Declaration order matters: compareByPriority uses ordinal(), so a later constant sorts ahead
     * of an earlier one.
     */
    LOW, NORMAL, HIGH, IMMEDIATE
}
