/*
 * Does string-based checks on URLs and one connectivity check. It reads a single query parameter,
 * tests whether a URL's scheme and host are allowed, and tests whether its path ends in an HTML
 * extension. Parsing is done by plain string search rather than a URL parser, and only exact,
 * case-sensitive matches count.
 */
package com.tortatix.activity.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

public class UrlUtils {

    /**
     * 从 url 的查询串中取出指定 key 的值, 出错时返回空串
     */
    public static String getQueryParam(String url, String key) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(key)) {
            return "";
        }
        String value = "";
        try {
            // Without a "?", indexOf gives -1, so the whole URL is treated as the query string.
            String paramsString = url.substring(url.indexOf("?") + 1);
            String[] params = paramsString.split("&");
            for (String param : params) {
                if (TextUtils.isEmpty(param) || !param.contains("=")) {
                    continue;
                }
                // The key is the text before the first "=" and the value is everything after it,
                // not URL-decoded; if a key repeats, the last occurrence wins. Example: a query of
                // a=1&b=x=y with key b gives "x=y".
                String k = param.substring(0, param.indexOf("="));
                if (key.equals(k)) {
                    value = param.substring(k.length() + 1);
                }
                LogUtils.logDebug("key = " + k + ", value = " + value);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logError(e.toString());
            value = "";
        }
        return value;
    }

    /**
     * 判断网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context
                .CONNECTIVITY_SERVICE);
        // Requires an active network that is both available and connected; with no active network
        // the result is false.
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isAvailable()
                && networkInfo.isConnected());
    }

    public static boolean isUrlAllowed(String url, String[] allowedDomains) {
        LogUtils.logDebug(url);
        boolean isValid = false;
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        if (url.startsWith("http://")) {
            String host = extractHost(url);
            LogUtils.logDebug(host);
            if (!TextUtils.isEmpty(host) && allowedDomains != null && allowedDomains.length > 0) {
                for (String domain : allowedDomains) {
                    if (host.equals(domain)) {
                        isValid = true;
                        break;
                    }
                }
            }
        } else if (url.startsWith("https://") || url.startsWith("file:///")) {
            isValid = true;
        }
        LogUtils.logDebug("isValid = " + isValid);
        return isValid;
    }

    public static boolean isHttpUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file:///"));
    }


    /**
     * 判断加载的 http url 是否是 html 结尾
     */
    public static boolean isHtmlUrl(String url) {
        if (!isHttpUrl(url)) {
            return false;
        }
        // The query string is dropped first so that a dot inside it cannot be taken for an
        // extension.
        if (url.contains("?")) {
            url = url.substring(0, url.indexOf("?"));
        }
        LogUtils.logDebug("url = " + url);
        int index = url.lastIndexOf('.');
        int lastIndex = url.lastIndexOf('/');
        String suffix = "";
        // An extension counts only when the last dot comes after the last slash. A URL ending in
        // /p/index.html?x=1 gives html, while one ending in /dir, whose only dot sits in the host
        // before the last slash, gives none.
        if (index > -1 && index > lastIndex) {
            suffix = url.substring(index + 1);
        }
        LogUtils.logDebug("suffix = " + suffix);
        boolean isHtml = false;
        if (!TextUtils.isEmpty(suffix)) {
            // The comparison is case-sensitive, so a .HTML ending is not treated as HTML.
            if (suffix.equals("html") || suffix.equals("htm")) {
                isHtml = true;
            }
        }
        LogUtils.logDebug("isHtml = " + isHtml);
        return isHtml;
    }

    /*
     返回 http url 中第一个 "/" 之前的主机部分, 非 http url 返回空串
     */
    private static String extractHost(String url) {
        // Returns everything before the first "/" after the scheme, so a port stays part of the
        // host; non-http input gives an empty string.
        url = !TextUtils.isEmpty(url) && url.startsWith("http://") ? url.replace("http://", "") : "";
        String host = "";
        if (!TextUtils.isEmpty(url)) {
            String[] parts = url.split("/");
            host = parts[0];
        }
        return host;
    }
}
