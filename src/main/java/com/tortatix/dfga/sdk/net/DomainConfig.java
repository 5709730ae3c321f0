/*
 * Holds the SDK's endpoint hosts as static state and builds request URLs from them. applyConfig
 * fills clientHost, log1Host and log2Host from a DfgaConfig. The URL getters only append a path to
 * one of those hosts, so before applyConfig runs they return bare paths such as "/getconfig".
 * pickHost and pickLogHost choose between the two log hosts, and both return log1Host when no
 * second host is set.
 */
package com.tortatix.dfga.sdk.net;

import android.text.TextUtils;

import com.tortatix.dfga.sdk.DfgaConfig;
import com.tortatix.dfga.sdk.net.type.ApiType;
import com.tortatix.dfga.sdk.utils.Logger;

import java.util.Arrays;
import java.util.Random;

public class DomainConfig {

    private static String HTTP_PREFIX = "http://";
    private static String HTTPS_PREFIX = "https://";
    private static String clientHost = "";
    private static String log1Host = "";
    private static String log2Host = "";

    /**
     * Returns the log host other than the one given, so a retry after a failure on log1 moves to
     * log2 and the reverse. Any host that isn't log1 maps to log1.
     */
    public static String pickHost(String host) {
        if (TextUtils.isEmpty(log2Host)) {
            return log1Host;
        }
        if (TextUtils.equals(log1Host, host)) {
            return log2Host;
        }
        return log1Host;
    }

    public static String pickLogHost() {
        Random random = new Random();
        if (TextUtils.isEmpty(log2Host)) {
            return log1Host;
        }
        // nextInt(2) gives 0 or 1, so each log host is chosen about half the time.
        int i = random.nextInt(2);
        if (i == 0) {
            return log1Host;
        }
        return log2Host;
    }

    public static String getLog1Host() {
        return log1Host;
    }

    public static String getLog2Host() {
        return log2Host;
    }

    public static String getClientConfigUrl() {
        return clientHost + "/getconfig";
    }

    public static String getLog1ConfigUrl() {
        return log1Host + "/getconfig";
    }

    public static String getRcUrl() {
        return clientHost + "/rc";
    }

    public static String getRcWarnUrl(String host) {
        return host + "/rcwarn";
    }

    public static String getSdkLogUrl(String host) {
        return host + "/sdklog";
    }

    public static String getApiPath(final ApiType apiType) {
        StringBuffer path = new StringBuffer(clientHost);
        switch (apiType) {
            // An ApiType value with no case here returns clientHost with no path added.
            case INIT:
                path.append("/upload/getConfig");
                break;
            case UPLOAD:
                path.append("/upload/save");
                break;
        }
        return path.toString();
    }

    public static synchronized void applyConfig(DfgaConfig config) {
        Logger.warn("client.domain: %s\nlogx.domain: %s\nlog.domain: %s\ncompany.domain:%s",
                config.clientLogDomain,
                Arrays.toString(config.logxDomain),
                config.logDomain,
                config.companyDomain);
        if (!TextUtils.isEmpty(config.companyDomain)) {
            clientHost = HTTPS_PREFIX + "clientlog" + "." + config.companyDomain;
            log1Host = HTTPS_PREFIX + "log1" + "." + config.companyDomain;
            log2Host = HTTPS_PREFIX + "log2" + "." + config.companyDomain;
        }

        if (!TextUtils.isEmpty(config.clientLogDomain)) {
            clientHost = normalizeDomain(config.clientLogDomain);
        }

        if (config.logxDomain != null && config.logxDomain.length > 0) {
            // A two-entry array sets both log hosts. A single entry sets log1Host and clears
            // log2Host, so only log1 is used. Three or more entries leave the hosts as they were.
            if (config.logxDomain.length == 2) {
                log1Host = normalizeDomain(config.logxDomain[0]);
                log2Host = normalizeDomain(config.logxDomain[1]);
            } else if (config.logxDomain.length == 1) {
                log1Host = normalizeDomain(config.logxDomain[0]);
                log2Host = "";
            }
        }
        Logger.warn("client.host: %s\nlog1.host: %s\nlog2.host: %s", clientHost, log1Host, log2Host);
    }

    private static String normalizeDomain(String host) {
        // A host given with a scheme keeps it, including plain http; a bare host gets https.
        if (host.startsWith(HTTP_PREFIX) || host.startsWith(HTTPS_PREFIX)) {
            return host;
        } else {
            return HTTPS_PREFIX + host;
        }
    }
}
