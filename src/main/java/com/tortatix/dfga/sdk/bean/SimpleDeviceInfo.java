/*
 * Carries a device's SDK version, IP, network, carrier and OS type, each field mapped both to a
 * short JSON key for Gson and to an ORMLite column name. Setters return this so calls can be
 * chained, and UploadInfo sends one instance beside its list of events.
 */
package com.tortatix.dfga.sdk.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.tortatix.dfga.sdk.utils.Constant;

/**
 * 设备信息
 */
public class SimpleDeviceInfo {

    /**
     * Starts null like osType; the other three fields start at Constant.DefaultValue.NULL, so only
     * these two stay null when no setter runs.
     */
    @Expose
    @SerializedName("sdk")
    @DatabaseField(columnName = "sdkVersion")
    protected String sdkVersion;
    /**
     * IP地址
     */
    @Expose
    @SerializedName("ip")
    @DatabaseField(columnName = "ip")
    protected String ip = Constant.DefaultValue.NULL;
    /**
     * 网络连接情况
     */
    @Expose
    @SerializedName("net")
    @DatabaseField(columnName = "net")
    protected String net = Constant.DefaultValue.NULL;
    /**
     * 移动设备运营商
     */
    @Expose
    @SerializedName("dc")
    @DatabaseField(columnName = "deviceCarrier")
    protected String deviceCarrier = Constant.DefaultValue.NULL;
    /**
     * 操作系统
     */
    @Expose
    @SerializedName("os")
    @DatabaseField(columnName = "osType")
    protected String osType;

    /**
     * The fields are protected, so subclasses and other classes in this package can read them
     * without these getters.
     */
    public String getDeviceCarrier() {
        return deviceCarrier;
    }

    public String getIp() {
        return ip;
    }

    public String getNet() {
        return net;
    }

    public String getOsType() {
        return osType;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    /**
     * Passing null here replaces the default, leaving the field null.
     */
    public SimpleDeviceInfo setDeviceCarrier(String deviceCarrier) {
        this.deviceCarrier = deviceCarrier;
        return this;
    }

    public SimpleDeviceInfo setIp(String ip) {
        this.ip = ip;
        return this;
    }

    public SimpleDeviceInfo setNet(String net) {
        this.net = net;
        return this;
    }

    public SimpleDeviceInfo setOsType(String osType) {
        this.osType = osType;
        return this;
    }

    public SimpleDeviceInfo setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
        return this;
    }

    @Override
    public String toString() {
        return "SimpleDeviceInfo{" +
            "sdkVersion='" + sdkVersion + '\'' +
            ", ip='" + ip + '\'' +
            ", net='" + net + '\'' +
            ", deviceCarrier='" + deviceCarrier + '\'' +
            ", osType='" + osType + '\'' +
            '}';
    }
}
