/* Stand-in for Huawei's HMS in-app purchases (billing; not served by a registry): a purchase page that can't open. */
package com.huawei.hms.iap.entity;

import com.huawei.hms.support.api.client.Status;

public class PurchaseIntentResult {

    public Status getStatus() {
        return new Status(0);
    }
}
