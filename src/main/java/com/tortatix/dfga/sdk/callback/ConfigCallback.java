/*
 * Outcome of the server config request: the reply text on success, the error otherwise.
 */
package com.tortatix.dfga.sdk.callback;

public interface ConfigCallback {

    void onSuccess(String result);

    void onFailure(Throwable throwable);
}
