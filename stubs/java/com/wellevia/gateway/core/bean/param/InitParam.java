/* Stand-in for the maker's payment gateway (billing; not rebuilt): its init parameters. */
package com.wellevia.gateway.core.bean.param;

public class InitParam {
    private int appId;
    private String privateKey;
    private DfgaParam dfgaParam;
    private String deviceId;
    private boolean debug;
    private String domain;

    public int getAppId() {
        return appId;
    }

    public String getDomain() {
        return domain;
    }

    public static class DfgaParam {
        final String[] values;

        public DfgaParam(String adId, String appsflyerId, String appVersion, String packageName, String versionName,
                         String dfgaAppId, String dfgaChannelId) {
            values = new String[]{adId, appsflyerId, appVersion, packageName, versionName, dfgaAppId, dfgaChannelId};
        }
    }

    public static class Builder {
        private final InitParam param = new InitParam();

        public Builder setAppId(int appId) {
            param.appId = appId;
            return this;
        }

        public Builder setPrivateKey(String privateKey) {
            param.privateKey = privateKey;
            return this;
        }

        public Builder setDfgaParam(DfgaParam dfgaParam) {
            param.dfgaParam = dfgaParam;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            param.deviceId = deviceId;
            return this;
        }

        public Builder setDebug(boolean debug) {
            param.debug = debug;
            return this;
        }

        public Builder setDomain(String domain) {
            param.domain = domain;
            return this;
        }

        public InitParam build() {
            return param;
        }
    }
}
