/* Stand-in for Huawei's HMS in-app purchases (billing; not served by a registry): the client's factory. */
package com.huawei.hms.iap;

import android.app.Activity;

public class Iap {

    public static IapClient getIapClient(Activity activity) {
        return new IapClient();
    }
}
