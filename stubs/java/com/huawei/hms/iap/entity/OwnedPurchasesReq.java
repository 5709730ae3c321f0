/* Stand-in for Huawei's HMS in-app purchases (billing; not served by a registry): a query of owned purchases. */
package com.huawei.hms.iap.entity;

public class OwnedPurchasesReq {
    private int priceType;

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }
}
