/*
 * Reads, inserts and overwrites DeviceInfo rows through an ORMLite DAO taken from the helper.
 */
package com.tortatix.dfga.sdk.db;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.tortatix.dfga.sdk.bean.DeviceInfo;

import java.util.List;

/**
 * @hide
 */
final class DeviceInfoDao {
    private RuntimeExceptionDao<DeviceInfo, Integer> dao;

    DeviceInfoDao(DBHelper helper) {
        dao = helper.getRuntimeExceptionDao(DeviceInfo.class);
    }

    List<DeviceInfo> getDeviceInfoList() {
        return dao.queryForAll();
    }

    DeviceInfo save(DeviceInfo deviceInfo) {
        // create returns the number of rows inserted; anything but 1 yields null.
        return dao.create(deviceInfo) == 1 ? deviceInfo : null;
    }

    /**
     * Writes the device info over the row with the given id.
     */
    int update(DeviceInfo deviceInfo, long id) {
        // The long id is narrowed to int before the update targets that row.
        deviceInfo.setId((int) id);
        return dao.update(deviceInfo);
    }
}
