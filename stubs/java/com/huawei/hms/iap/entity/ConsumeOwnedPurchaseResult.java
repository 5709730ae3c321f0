/* Stand-in for Huawei's HMS in-app purchases (billing; not served by a registry): a consumed purchase. */
package com.huawei.hms.iap.entity;

public class ConsumeOwnedPurchaseResult {
}
