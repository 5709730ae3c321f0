package com.tortatix.dfga.sdk.net;

import java.net.URLEncoder;
import java.util.HashMap;

public class UrlBuilder {

    private StringBuilder url;
    private HashMap<String, String> params;

    public UrlBuilder(String url) {
        this.url = new StringBuilder(url);
    }

    public UrlBuilder addParam(String name, String value) {
        if (params == null) {
            params = new HashMap<>();
        }
        params.put(name, value);
        return this;
    }

    public String build() {
        StringBuilder urlSpec = url;
        if (params != null && params.size() > 0) {
            url.append("?");
            for (String key : params.keySet()) {
                url.append(key).append("=").append(URLEncoder.encode(params.get(key))).append("&");
            }
            urlSpec = url.deleteCharAt(url.length() - 1);
        }
        return urlSpec.toString();
    }

}
