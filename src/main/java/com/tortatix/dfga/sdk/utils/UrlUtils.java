package com.tortatix.dfga.sdk.utils;

import android.net.Uri;
import android.text.TextUtils;

public class UrlUtils {

    /**
     * Scheme, host and port of the url, e.g. "https://host:8080"; empty when it has no host.
     */
    public static String getDomain(String url) {
        Uri uri = Uri.parse(url == null ? "" : url);
        if (TextUtils.isEmpty(uri.getHost())) {
            return "";
        }
        return uri.getScheme() + "://" + uri.getEncodedAuthority();
    }

    /**
     * The path of the url, which tells the request apart on its host.
     */
    public static String getHint(String url) {
        // The query and fragment are left out. A null url or a missing path gives "".
        String path = Uri.parse(url == null ? "" : url).getPath();
        return path == null ? "" : path;
    }
}
