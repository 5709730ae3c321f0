/*
 * Gson-mapped server reply with code, result and msg; code starts at -1, so a reply missing the
 * code field keeps -1 rather than the success value.
 */
package com.tortatix.dfga.sdk.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 接口返回结果，code 为 0 表示成功
 */
public class ApiResponse {

    @Expose
    @SerializedName("code")
    protected int code = -1;

    @Expose
    @SerializedName("result")
    protected String result;

    @Expose
    @SerializedName("msg")
    protected String message;

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "ApiResponse{" +
            "code=" + code +
            ", result=" + result +
            ", message='" + message + '\'' +
            '}';
    }
}
