/*
 * Implements PlatformBridge by forwarding calls to the GWSdkPlatform singleton, which is fetched
 * again through getInstance() on each call. The class itself holds no state. The gateway SDK does
 * the work and reports back through the IGWSdkAPICallback listeners the caller supplies.
 */
package com.wellevia.global.core.moudle.payment.impl;

import android.app.Activity;
import android.content.Intent;

import com.wellevia.gateway.core.GWSdkPlatform;
import com.wellevia.gateway.core.IGWSdkAPICallback;
import com.wellevia.gateway.core.bean.param.InitParam;
import com.wellevia.global.core.moudle.pay.PlatformBridge;

import java.util.List;

public class GWSdkPlatformBridge implements PlatformBridge {

    @Override
    public void init(Activity activity, InitParam initParam) {
        GWSdkPlatform.getInstance().init(activity, initParam);
    }

    @Override
    public void loginConsume(Activity activity, String fsUid) {
        // Runs after a successful login to consume purchases for the given user id.
        GWSdkPlatform.getInstance().loginSuccessConsume(activity, fsUid);
    }

    @Override
    public void querySkuDetails(Activity activity, List<String> skuList, boolean showLoading, IGWSdkAPICallback.ISdkSkuDetailsCallback skuDetailsCallback) {
        GWSdkPlatform.getInstance().getPurchaseProducts(activity, skuList, showLoading, skuDetailsCallback);
    }

    @Override
    public void consumeProduct(Activity activity, String purchaseToken, String sku, IGWSdkAPICallback.ISdkConsumeCallback consumeCallback) {
        // The gateway method takes the token before the product id, the same order as this
        // method's parameters.
        GWSdkPlatform.getInstance().consumeBeforePay(activity, purchaseToken, sku, consumeCallback);
    }

    @Override
    public void pay(Activity activity, String productId, String productName, String price, String productIconUrl, String productType, IGWSdkAPICallback.ISdkPayCallback payCallback) {
        // doSdkPay takes the name before the id, so the order here differs from this method's own
        // parameter order; only the id, name and price are passed on to it.
        GWSdkPlatform.getInstance().doSdkPay(activity, productName, productId, price, payCallback);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }
}
