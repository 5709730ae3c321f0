package com.tortatix.dfga.sdk;

/**
 * Where the app is published.
 */
public enum AccessType {
    /**
     * The only publishing target this enum offers.
     */
    OVERSEA
}
