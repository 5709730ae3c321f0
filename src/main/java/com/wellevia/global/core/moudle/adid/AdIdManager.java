package com.wellevia.global.core.moudle.adid;

import android.content.Context;

import java.util.UUID;

/**
 * The advertising id. No ad-id service is reachable on this device (type 1, Google Play's, and type
 * 0, the others', alike), so each lookup answers a new random id, as a reset advertising id would be.
 */
public class AdIdManager {
    private final int type;

    private AdIdManager(int type) {
        this.type = type;
    }

    public static AdIdManager getInstance(int type) {
        return new AdIdManager(type);
    }

    public String getAdIdSync(Context context) {
        return UUID.randomUUID().toString();
    }
}
