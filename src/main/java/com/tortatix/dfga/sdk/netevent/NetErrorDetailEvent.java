/*
 * Reports a failed network request in detail under the event key "NetError". The constructor is
 * private, so the event can only be made through its nested builder. buildNetwork turns the stored
 * URL, error code, message, network label and level into a JSON string, adds host and IP data
 * looked up for the URL, and appends the DNS list. getEventUrl reports the request URL for the
 * event record.
 */
package com.tortatix.dfga.sdk.netevent;

import android.content.Context;

import com.google.gson.JsonObject;
import com.tortatix.dfga.sdk.event.NetEvent;
import com.tortatix.dfga.sdk.utils.ExceptionUtil;

import java.util.Map;

/**
 * 网络错误码信息上报
 */
public final class NetErrorDetailEvent extends NetEvent {

    /**
     * 请求地址
     */
    private String url;
    /**
     * 错误码
     */
    private String errorCode;
    /**
     *  异常信息
     */
    private String errorMessage;
    /**
     * 网络异常，网络描述
     */
    private String networkLabel;

    /**
     * 网络异常的网络级别
     */
    private String networkLevel;

    private NetErrorDetailEvent(NetErrorDetailEventBuilder builder) {
        // Extras and priority come straight from the builder; priority is 0 when setPriority was
        // never called.
        super(builder.context, builder.taskId, "NetError", builder.extras, builder.priority);
        url = builder.url;
        errorCode = builder.errorCode;
        errorMessage = builder.errorMessage;
        networkLabel = builder.networkLabel;
        networkLevel = builder.networkLevel;
    }

    @Override
    protected String buildNetwork(int appId) {
        // The appId argument is unused, and the URL is written exactly as given, unlike
        // NetErrorEvent, which rebuilds it. Fields never set are added as JSON null by
        // addProperty.
        JsonObject payload = new JsonObject();
        // url
        payload.addProperty("url", url);
        // Under "nec" this event stores the error message text, while NetErrorEvent puts its
        // message under "nem" and a fixed -1 under "nec".
        payload.addProperty("nec", errorMessage);
        // rcd
        payload.addProperty("rcd", errorCode);

        payload.addProperty("nlb", networkLabel);
        payload.addProperty("nlv", networkLevel);
        // hoa
        Map<String, String> hostInfo = ExceptionUtil.getHostInfo(url);
        payload.addProperty("hoa", hostInfo.get("hoa"));
        // ipl
        payload.addProperty("ipl", hostInfo.get("ipl"));

        // dnl
        payload.addProperty("dnl", ExceptionUtil.getDnsList());

        return payload.toString();
    }

    @Override
    protected String getEventUrl() {
        return url;
    }


    /**
     * Every setter returns the builder for chaining. build() checks nothing, so unset strings stay
     * null and priority stays 0.
     */
    public static class NetErrorDetailEventBuilder {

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
         * 错误信息描述
         */
        private String errorMessage;
        /**
         * 网络异常，网络描述
         */
        private String networkLabel;

        /**
         * 网络异常的网络级别
         */
        private String networkLevel;

        // 优先级
        private int priority;
        // 扩展字段
        private Map<String, String> extras;

        public NetErrorDetailEventBuilder setTaskId(int taskId) {
            this.taskId = taskId;
            return this;
        }

        public NetErrorDetailEventBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        public NetErrorDetailEventBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public NetErrorDetailEventBuilder setExtras(Map<String, String> extras) {
            this.extras = extras;
            return this;
        }

        public NetErrorDetailEvent build() {
            return new NetErrorDetailEvent(this);
        }

        public NetErrorDetailEventBuilder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public NetErrorDetailEventBuilder setErrorCode(String errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public NetErrorDetailEventBuilder setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
            return this;
        }

        public NetErrorDetailEventBuilder setNetworkLabel(String networkLabel) {
            this.networkLabel = networkLabel;
            return this;
        }

        public NetErrorDetailEventBuilder setNetworkLevel(String networkLevel) {
            this.networkLevel = networkLevel;
            return this;
        }
    }
}
