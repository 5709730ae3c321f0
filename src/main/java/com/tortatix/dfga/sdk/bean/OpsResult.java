/*
 * Extends ApiResponse with a Config read from the reply's data key; toString joins it with the
 * inherited result and message fields.
 */
package com.tortatix.dfga.sdk.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 带配置数据的接口结果
 */
public class OpsResult extends ApiResponse {
    @Expose
    @SerializedName("data")
    protected Config data;

    public Config getData() {
        return data;
    }

    @Override
    public String toString() {
        return "OpsResult{" +
            "result=" + result +
            ", message='" + message + '\'' +
            ", data=" + data +
            '}';
    }
}
