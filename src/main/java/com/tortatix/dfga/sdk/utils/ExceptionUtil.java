/*
 * Helpers for failure reports: a throwable's stack trace as text, and the host, resolved addresses
 * and DNS servers behind a request. Lookup failures are logged as warnings and yield empty text
 * instead of throwing.
 */
package com.tortatix.dfga.sdk.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

public class ExceptionUtil {

    public static String getStackTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        // printStackTrace writes into the StringWriter, so the text includes the causes in the
        // standard format.
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    /**
     * The url's host ("hoa") and the addresses it resolves to ("ipl").
     */
    public static Map<String, String> getHostInfo(String url) {
        Map<String, String> info = new HashMap<>();
        // A null url gives an empty host without parsing.
        info.put("hoa", url == null ? "" : Uri.parse(url).getHost());
        // getIpList parses the url again and handles a null url itself.
        info.put("ipl", getIpList(url));
        return info;
    }

    /**
     * Comma-separated addresses of the url's host; empty when it cannot be resolved.
     */
    public static String getIpList(String url) {
        StringBuilder ips = new StringBuilder();
        try {
            // Uri.parse throws on a null url; the catch below turns that into an empty result.
            String host = Uri.parse(url).getHost();
            if (!TextUtils.isEmpty(host)) {
                // getAllByName does a blocking DNS lookup that waits on the network.
                for (InetAddress address : InetAddress.getAllByName(host)) {
                    // The comma goes only between entries, e.g. two addresses give 'first,second'.
                    if (ips.length() > 0) {
                        ips.append(",");
                    }
                    ips.append(address.getHostAddress());
                }
            }
        } catch (Exception e) {
            Logger.warn("dfga resolve error :" + e);
        }
        return ips.toString();
    }

    /**
     * Comma-separated DNS servers of the device, from the system properties.
     */
    public static String getDnsList() {
        StringBuilder dns = new StringBuilder();
        try {
            // SystemProperties is a hidden platform class, so its get method is found by
            // reflection and invoked as a static method.
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            for (String key : new String[]{"net.dns1", "net.dns2"}) {
                String server = (String) get.invoke(null, key);
                // Empty properties are skipped, so a single server gives no stray comma.
                if (!TextUtils.isEmpty(server)) {
                    if (dns.length() > 0) {
                        dns.append(",");
                    }
                    dns.append(server);
                }
            }
        } catch (Exception e) {
            // A failure partway returns whatever was gathered before it.
            Logger.warn("dfga dns error :" + e);
        }
        return dns.toString();
    }
}
