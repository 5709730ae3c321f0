/*
 * Carries an action's result text back toward the page that asked.
 */
package com.tortatix.activity.callback;

public interface ResultCallBack {
    void onResult(String result);
}
