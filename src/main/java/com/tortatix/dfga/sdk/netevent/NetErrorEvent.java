/*
 * Reports a network error under the event key "NetError", with no extras, from a request URL, path
 * and error message. buildNetwork fills fixed defaults for the code, label and level fields and
 * rebuilds the URL from domain, app ID and path. It then adds host, IP and DNS data for that
 * rebuilt URL. The hint and event URL are derived from the url field, which buildNetwork may
 * shorten first.
 */
package com.tortatix.dfga.sdk.netevent;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.tortatix.dfga.sdk.event.NetEvent;
import com.tortatix.dfga.sdk.utils.Constant;
import com.tortatix.dfga.sdk.utils.ExceptionUtil;
import com.tortatix.dfga.sdk.utils.UrlUtils;

import java.util.Map;

/**
 * 网络错误码信息上报
 */
public final class NetErrorEvent extends NetEvent {

    /**
     *  请求路径
     *  eg：v1
     */
    private String path;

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

    public NetErrorEvent(NetErrorEventBuilder builder) {
        // Extras are always null here, and the builder offers no way to set them.
        super(builder.context, builder.taskId, "NetError", null, builder.priority);
        path = builder.path;
        url = builder.url;
        errorCode = builder.errorCode;
        errorMessage = builder.errorMessage;
    }

    @Override
    protected String buildNetwork(int appId) {
        JsonObject payload = new JsonObject();
        payload.addProperty("nem", errorMessage);
        // "nec" is always the string "-1", and rcd, nlb and nlv always hold the NULL default,
        // regardless of the builder's values.
        payload.addProperty("nec", String.valueOf(-1));

        payload.addProperty("rcd", Constant.DefaultValue.NULL);
        payload.addProperty("nlb", Constant.DefaultValue.NULL);
        payload.addProperty("nlv", Constant.DefaultValue.NULL);

        // 处理url为多个的情形
        if(!TextUtils.isEmpty(url) && url.contains(",")){
            // This overwrites the field, so getHint() and getEventUrl(), which buildEvent calls
            // after buildNetwork, see only the first entry. For example, "hostA/x,hostB/y" becomes
            // "hostA/x".
            url = url.split(",")[0];
        }
        // url由域名/aid/path组成

        String fullUrl = UrlUtils.getDomain(url) + "/" + appId + "/" + path;

        // appId is the task's aid passed in from buildEvent; for example, aid 100 and path "v1"
        // give the domain followed by "/100/v1".
        payload.addProperty("url", fullUrl);
        // Host info is looked up for the rebuilt URL, not the URL the builder received.
        Map<String, String> hostInfo = ExceptionUtil.getHostInfo(fullUrl);
        // hoa
        payload.addProperty("hoa", hostInfo.get("hoa"));
        // ipl
        payload.addProperty("ipl", hostInfo.get("ipl"));
        // dnl
        payload.addProperty("dnl", ExceptionUtil.getDnsList());
        return payload.toString();
    }

    @Override
    protected String getHint() {
        return UrlUtils.getHint(url);
    }

    @Override
    protected String getEventUrl() {
        return url;
    }


    public static class NetErrorEventBuilder {

        private int taskId;

        private Context context;

        /**
         *  请求路径 eg:v1
         */
        private String path;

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
        // 优先级
        private int priority;

        public NetErrorEventBuilder setTaskId(int taskId) {
            this.taskId = taskId;
            return this;
        }

        public NetErrorEventBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        public NetErrorEventBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public NetErrorEvent build() {
            return new NetErrorEvent(this);
        }

        public NetErrorEventBuilder setErrorCode(String errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public NetErrorEventBuilder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public NetErrorEventBuilder setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
            return this;
        }

        public NetErrorEventBuilder setPath(String path) {
            this.path = path;
            return this;
        }
    }
}
