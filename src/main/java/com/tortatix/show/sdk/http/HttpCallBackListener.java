/*
 * Reports one request's outcome: the typed result, or a failure code and cause.
 */
package com.tortatix.show.sdk.http;

public interface HttpCallBackListener<T> {
    void success(T t);

    void fail(int code, Throwable throwable);
}
