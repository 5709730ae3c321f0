package com.tortatix.dfga.sdk.config;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.tortatix.dfga.sdk.bean.Config;
import com.tortatix.dfga.sdk.net.DomainConfig;

/**
 * The server's config, with defaults until it answers, and which event types have nowhere to go.
 */
public class ConfigManager {

    private static final ConfigManager INSTANCE = new ConfigManager();
    private static final int DEFAULT_PIECE_SIZE = 50;
    private static final int DEFAULT_INTERVAL_SECONDS = 60;
    /**
     * Volatile, and each getter reads it once, so the null check and the value come from the same
     * config.
     */
    private volatile Config config;

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public int getPieceSize() {
        Config current = config;
        // A missing config or a size of 0 or below gives 50; the interval follows the same rule
        // with 60 seconds.
        return current == null || current.getPieceSize() <= 0 ? DEFAULT_PIECE_SIZE : current.getPieceSize();
    }

    /**
     * Seconds between two uploads.
     */
    public int getInterval() {
        Config current = config;
        return current == null || current.getInterval() <= 0 ? DEFAULT_INTERVAL_SECONDS : current.getInterval();
    }

    /**
     * Client events are skipped when there is no client log host to send them to.
     */
    public boolean skipTypeOneEvents(Context context) {
        // getHost() is null for a url without a host, and TextUtils.isEmpty treats null as empty.
        return TextUtils.isEmpty(Uri.parse(DomainConfig.getRcUrl()).getHost());
    }

    /**
     * Monitor events are skipped when there is no log host to send them to.
     */
    public boolean skipTypeTwoEvents(Context context) {
        return TextUtils.isEmpty(DomainConfig.getLog1Host());
    }
}
