/*
 * Pairs one device record with a list of events as the upload body, serialized under the keys
 * device and events.
 */
package com.tortatix.dfga.sdk.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 上传的数据信息
 */
public class UploadInfo {

    /**
     * 设备信息
     */
    @Expose
    @SerializedName("device")
    private SimpleDeviceInfo deviceInfo;
    /**
     * 事件列表
     */
    @Expose
    @SerializedName("events")
    private List<Event> eventList;

    /**
     * Keeps the given list itself, not a copy, so later changes to that list show in this payload.
     */
    public UploadInfo(SimpleDeviceInfo deviceInfo, List<Event> eventList) {
        this.deviceInfo = deviceInfo;
        this.eventList = eventList;
    }

    @Override
    public String toString() {
        return "UploadInfo{" +
            "deviceInfo=" + deviceInfo +
            ", eventList=" + eventList +
            '}';
    }
}
