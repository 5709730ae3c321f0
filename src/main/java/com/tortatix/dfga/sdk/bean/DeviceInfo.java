/*
 * ORMLite row of the device_info table that adds a generated id and the unique device id to the
 * fields of SimpleDeviceInfo; the setters return this so they chain.
 */
package com.tortatix.dfga.sdk.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.tortatix.dfga.sdk.gson.Exclude;

/**
 * 设备信息，存于数据库，上传时随事件一起发送
 */
@DatabaseTable(tableName = "device_info")
public class DeviceInfo extends SimpleDeviceInfo {

    @Exclude
    @DatabaseField(columnName = "id", generatedId = true)
    private int id;
    /**
     * 设备唯一标识
     */
    @Expose
    @SerializedName("udid")
    @DatabaseField(columnName = "uniqueDeviceId")
    private String uniqueDeviceId;

    /**
     * ORMLite assigns the generated id when a row is created; an id set here picks the row that an
     * update or delete by id works on.
     */
    public DeviceInfo setId(int id) {
        this.id = id;
        return this;
    }

    public String getUniqueDeviceId() {
        return uniqueDeviceId;
    }

    public DeviceInfo setUniqueDeviceId(String uniqueDeviceId) {
        this.uniqueDeviceId = uniqueDeviceId;
        return this;
    }

    @Override
    public String toString() {
        return "DeviceInfo{id=" + id + ", uniqueDeviceId='" + uniqueDeviceId + "', " + super.toString() + '}';
    }
}
