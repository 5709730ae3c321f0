/*
 * Reports a corrected network request as an event with key "NetCorrect", created through its
 * nested builder. buildNetwork packs the error code, retry count, URL and that URL's IP list into
 * a JSON string. getEventUrl reports the request URL in place of the default.
 */
package com.tortatix.dfga.sdk.netevent;

import android.content.Context;

import com.google.gson.JsonObject;
import com.tortatix.dfga.sdk.event.NetEvent;
import com.tortatix.dfga.sdk.utils.ExceptionUtil;
import com.tortatix.dfga.sdk.utils.Logger;

import java.util.Map;

/**
 * 错误校正事件
 */
public final class NetCorrectEvent extends NetEvent {

    /**
     * 请求地址
     */
    private String url;
    /**
     * 错误码
     */
    private String errorCode;
    /**
     * 校正总次数
     */
    private int retryCount;

    public NetCorrectEvent(NetCorrectEventBuilder builder) {
        // Builder fields left unset arrive as null or 0, so priority is 0 unless setPriority was
        // called.
        super(builder.context, builder.taskId, "NetCorrect", builder.extras, builder.priority);
        this.url = builder.url;
        this.errorCode = builder.errorCode;
        this.retryCount = builder.retryCount;
    }

    @Override
    protected String buildNetwork(int appId) {
        // The appId argument is not used, and ipl is looked up from the URL itself. Any null field
        // is added as JSON null by Gson's addProperty.
        JsonObject payload = new JsonObject();
        payload.addProperty("rcd", errorCode);
        payload.addProperty("ndl", retryCount);
        payload.addProperty("url", url);
        String ipl = ExceptionUtil.getIpList(url);
        Logger.info("ipl:" + ipl);
        payload.addProperty("ipl", ipl);
        return payload.toString();
    }

    @Override
    protected String getEventUrl() {
        return url;
    }


    /**
     * build() does no validation and can be called more than once; each call makes a new event
     * from the builder's current fields.
     */
    public static class NetCorrectEventBuilder {

        private int taskId;

        private Context context;

        /**
         * 请求地址
         */
        private String url;
        /**
         * 错误码
         */
        private String errorCode;
        /**
         * 校正总次数
         */
        private int retryCount;
        // 优先级
        private int priority;
        // 扩展字段
        private Map<String, String> extras;

        public NetCorrectEventBuilder setTaskId(int taskId) {
            this.taskId = taskId;
            return this;
        }

        public NetCorrectEventBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        public NetCorrectEventBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public NetCorrectEventBuilder setExtras(Map<String, String> extras) {
            this.extras = extras;
            return this;
        }

        public NetCorrectEvent build() {
            return new NetCorrectEvent(this);
        }

        public NetCorrectEventBuilder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public NetCorrectEventBuilder setErrorCode(String errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public NetCorrectEventBuilder setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }
    }
}
