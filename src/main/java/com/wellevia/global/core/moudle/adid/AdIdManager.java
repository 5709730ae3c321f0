package com.wellevia.global.core.moudle.adid;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * The advertising id: type 1 (a Google Play build) asks Google's advertising-id client; type 0 has
 * no ad-id service in this build and answers "".
 */
public class AdIdManager {
    private final int type;

    private AdIdManager(int type) {
        this.type = type;
    }

    public static AdIdManager getInstance(int type) {
        // Returns a new object on each call, not a shared one.
        return new AdIdManager(type);
    }

    public String getAdIdSync(Context context) {
        if (type == 1) {
            // Blocks on Play services. The advertising-id client refuses the main thread.
            return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        }
        return "";
    }
}
