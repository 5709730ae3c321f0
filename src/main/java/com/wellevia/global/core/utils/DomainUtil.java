/*
 * Returns server addresses from the Domains object given to setDomains, one member at a time. It
 * falls back to the string resource of the same role when no object was set or that member is
 * null. The two ids come only from resources. Both setters ignore null, so a config without these
 * values keeps the earlier ones.
 */
package com.wellevia.global.core.utils;

import com.wellevia.global.base.AppContext;
import com.wellevia.global.base.resource.ResourceHelper;
import com.wellevia.global.core.bean.GetConfigBean;

import java.util.ArrayList;
import java.util.List;

/** The servers that the SDK reaches: the settings, replaced by the ones that the config names. */
public class DomainUtil {
    private static GetConfigBean.Domains domains;
    /**
     * Starts empty and is replaced whole, never merged.
     */
    private static List<String> activityProHosts = new ArrayList<>();

    public static void setDomains(GetConfigBean.Domains domains) {
        if (domains != null) {
            DomainUtil.domains = domains;
        }
    }

    public static void setActivityProHosts(List<String> hosts) {
        if (hosts != null) {
            activityProHosts = hosts;
        }
    }

    public static String getDfgaAppId() {
        return setting("appId");
    }

    public static String getDfgaChannelId() {
        return setting("channelId");
    }

    public static String getGatewayDomain() {
        // E.g. a Domains with gateway set and clientLog null gives the config's gateway but the
        // resource's client log domain.
        return domains != null && domains.gateway != null ? domains.gateway : setting("global_sdk_gateway_domain");
    }

    public static String getClientLogDomain() {
        return domains != null && domains.clientLog != null ? domains.clientLog : setting("global_sdk_client_log_domain");
    }

    public static String[] getLogxDomain() {
        // The value is a comma-separated list: "a,b" gives two entries, and a value with no comma
        // gives one.
        return (domains != null && domains.logx != null ? domains.logx : setting("global_sdk_logx_domain")).split(",");
    }

    private static String setting(String name) {
        return ResourceHelper.getString(AppContext.getContext(), name);
    }
}
