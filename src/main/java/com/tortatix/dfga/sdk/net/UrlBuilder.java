/*
 * Accumulates a base URL and query parameters, then joins them on demand.
 */
package com.tortatix.dfga.sdk.net;

import java.net.URLEncoder;
import java.util.HashMap;

public class UrlBuilder {

    private StringBuilder url;
    /**
     * Created lazily on the first addParam, so a builder with no params produces the base URL
     * alone.
     */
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
        // build works on a copy, so it can be called repeatedly.
        StringBuilder urlSpec = new StringBuilder(url);
        if (params != null && params.size() > 0) {
            urlSpec.append("?");
            for (String key : params.keySet()) {
                // Values are URL-encoded but names are not. Order follows HashMap iteration, not
                // insertion.
                urlSpec.append(key).append("=").append(URLEncoder.encode(params.get(key))).append("&");
            }
            urlSpec.deleteCharAt(urlSpec.length() - 1);
        }
        return urlSpec.toString();
    }

}
