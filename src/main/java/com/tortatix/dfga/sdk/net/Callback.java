/*
 * Generic result listener that receives either a success value or a failure.
 */
package com.tortatix.dfga.sdk.net;

public interface Callback<T> {

    void onSuccess(T t);

    void onFailure(Throwable throwable);

}
