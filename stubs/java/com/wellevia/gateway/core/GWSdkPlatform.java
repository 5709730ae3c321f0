/*
 * Stand-in for the maker's payment gateway (com.wellevia.gateway, billing; not rebuilt): it keeps
 * what it is given and answers as a store where nothing is paid. Every purchase fails with
 * BILLING_UNAVAILABLE unless a test's own call to setPurchase says what the store answers.
 */
package com.wellevia.gateway.core;

import android.app.Activity;
import android.util.Log;

import com.wellevia.gateway.core.bean.Product;
import com.wellevia.gateway.core.bean.PurchaseInfo;
import com.wellevia.gateway.core.bean.param.InitParam;

import java.util.ArrayList;
import java.util.List;

public class GWSdkPlatform {
    private static final String TAG = "GWSdkPlatform";
    /** The store's code for "billing unavailable": no purchase is possible here. */
    public static final int BILLING_UNAVAILABLE = 104;
    private static GWSdkPlatform instance;
    private PurchaseInfo purchase;

    public static synchronized GWSdkPlatform getInstance() {
        if (instance == null) {
            instance = new GWSdkPlatform();
        }
        return instance;
    }

    /** For tests only: the purchase that the store answers with, or null for unpaid. */
    public void setPurchase(PurchaseInfo purchase) {
        this.purchase = purchase;
    }

    public void init(Activity activity, InitParam initParam) {
        Log.d(TAG, "init app " + initParam.getAppId());
    }

    public void loginSuccessConsume(Activity activity, String uid) {
        Log.d(TAG, "no unconsumed purchases for " + uid);
    }

    public void getPurchaseProducts(Activity activity, List<String> skuList, boolean showLoading, IGWSdkAPICallback.ISdkSkuDetailsCallback callback) {
        callback.onQuerySuccess(new ArrayList<Product>());
    }

    public void consumeBeforePay(Activity activity, String purchaseToken, String sku, IGWSdkAPICallback.ISdkConsumeCallback callback) {
        callback.onConsumeFinish(purchase != null && purchaseToken.equals(purchase.getReceipt()) ? 0 : BILLING_UNAVAILABLE);
    }

    public void doSdkPay(Activity activity, String productName, String productId, String price, IGWSdkAPICallback.ISdkPayCallback callback) {
        if (purchase == null) {
            Log.d(TAG, "pay " + productId + ": unpaid");
            callback.onPayFailure(BILLING_UNAVAILABLE);
        } else {
            callback.onPaySuccess(productId, purchase);
        }
    }
}
