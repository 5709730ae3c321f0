/* Stand-in for Huawei's HMS in-app purchases (billing; not served by a registry): the store is ready. */
package com.huawei.hms.iap.entity;

public class IsEnvReadyResult {
}
