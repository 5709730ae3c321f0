/*
 * Callback for ShowHelper's numbered progress events, with optional payloads.
 */
package com.tortatix.show.sdk;

public interface InfoListener {
    void onInfo(int what, Object... param);
}
