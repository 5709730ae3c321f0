/*
 * Gives one DeviceInfo per process: the first call loads it from the database, or builds and
 * stores a new one, and later calls return the cached object.
 */
package com.tortatix.dfga.sdk.info;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.tortatix.dfga.sdk.bean.DeviceInfo;
import com.tortatix.dfga.sdk.db.DBManager;
import com.tortatix.dfga.sdk.utils.Constant;

import java.util.UUID;

/**
 * The device info stored in the database; made and stored on first use.
 */
public class DeviceInfoProvider {

    private static final DeviceInfoProvider INSTANCE = new DeviceInfoProvider();
    /**
     * Cached after the first call and guarded by the synchronized getter.
     */
    private DeviceInfo deviceInfo;

    public static DeviceInfoProvider getInstance() {
        return INSTANCE;
    }

    public synchronized DeviceInfo getDeviceInfo(Context context) {
        if (deviceInfo == null) {
            DeviceInfo info = DBManager.getInstance().getDeviceInfo(context);
            // A new identity is made only when no stored row exists, so once a row is stored the
            // UUID stays the same across launches.
            if (info == null) {
                info = new DeviceInfo().setUniqueDeviceId(UUID.randomUUID().toString());
                NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Network type and carrier are read only here, so the stored values reflect the
                // state at creation; a missing network or telephony service gives the 'null'
                // placeholder.
                info.setSdkVersion("2.7.0").setOsType(String.valueOf(2))
                        .setNet(network == null ? Constant.DefaultValue.NULL : network.getTypeName())
                        .setDeviceCarrier(telephony == null ? Constant.DefaultValue.NULL : telephony.getNetworkOperatorName());
                DBManager.getInstance().saveDeviceInfo(context, info);
            }
            deviceInfo = info;
        }
        return deviceInfo;
    }
}
