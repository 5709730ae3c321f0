/*
 * Settings the app fills through Builder before calling DfgaPlatform.initAppInfo, which passes the
 * whole object to SdkParams and DomainConfig and itself reads the debug flag, the app and task ids
 * and the listener. Fields are public and can also be written directly; Builder writes into one
 * instance, and builder() hands that same instance back.
 */
package com.tortatix.dfga.sdk;

/**
 * What the app gives the SDK at init: its ids, the log server domains and the debug switch.
 */
public class DfgaConfig {

    /**
     * Called once the device ids have been read.
     */
    public interface MiitSDKListener {
        /**
         * initAppInfo calls this synchronously on its own thread, after the device info read and
         * before the server config is requested.
         */
        void onMiitSDKFinishValidation();
    }

    public int taskId;
    public int appId;
    public int oneAppId;
    public int channelId;
    public String platform;
    public int mediaId;
    public String taskVersion;
    public AccessType accessType;
    public String adId;
    public String afId;
    public String clientLogDomain;
    public String[] logxDomain;
    /**
     * Neither this nor companyDomain has a Builder setter; they can only be set on the field
     * directly.
     */
    public String logDomain;
    public String companyDomain;
    /**
     * May stay null; initAppInfo checks for null before calling it.
     */
    public MiitSDKListener miitSDKListener;
    public boolean debugMode;

    public static class Builder {
        private final DfgaConfig config = new DfgaConfig();

        public Builder setTaskId(int taskId) {
            config.taskId = taskId;
            return this;
        }

        public Builder setAppId(int appId) {
            config.appId = appId;
            return this;
        }

        public Builder setOneAppId(int oneAppId) {
            config.oneAppId = oneAppId;
            return this;
        }

        public Builder setChannelId(int channelId) {
            config.channelId = channelId;
            return this;
        }

        public Builder setPlatform(String platform) {
            config.platform = platform;
            return this;
        }

        public Builder setMediaId(int mediaId) {
            config.mediaId = mediaId;
            return this;
        }

        public Builder setTaskVersion(String taskVersion) {
            config.taskVersion = taskVersion;
            return this;
        }

        public Builder setAccessType(AccessType accessType) {
            config.accessType = accessType;
            return this;
        }

        public Builder setAdId(String adId) {
            config.adId = adId;
            return this;
        }

        public Builder setAfId(String afId) {
            config.afId = afId;
            return this;
        }

        public Builder setClientLogDomain(String clientLogDomain) {
            config.clientLogDomain = clientLogDomain;
            return this;
        }

        public Builder setLogxDomain(String[] logxDomain) {
            config.logxDomain = logxDomain;
            return this;
        }

        public Builder setMiitSDKListener(MiitSDKListener listener) {
            config.miitSDKListener = listener;
            return this;
        }

        public Builder setDebugMode(boolean debugMode) {
            config.debugMode = debugMode;
            return this;
        }

        /**
         * Each call returns the same object, so setters called afterwards still change a config
         * already passed to init.
         */
        public DfgaConfig builder() {
            return config;
        }
    }
}
