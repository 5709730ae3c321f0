package com.tortatix.dfga.sdk.service;

/**
 * The jobs that an upload request asks of the EventProcessor.
 */
public enum ServiceAction {
    /**
     * The only action that schedules its own next run, in EventStore.onRequestProcessed.
     */
    CLIENT_AND_MONITOR,
    CLIENT,
    MONITOR,
    DELETE_OLDER_EVENTS,
    REACHED_DB_FILE_LIMITATION
}
