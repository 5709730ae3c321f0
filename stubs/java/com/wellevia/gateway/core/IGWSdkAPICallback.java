/* Stand-in for the maker's payment gateway (billing; not rebuilt): its callbacks. */
package com.wellevia.gateway.core;

import com.wellevia.gateway.core.bean.Product;
import com.wellevia.gateway.core.bean.PurchaseInfo;

import java.util.List;

public interface IGWSdkAPICallback {

    interface ISdkPayCallback {
        void onPaySuccess(String orderId, PurchaseInfo purchaseInfo);

        void onPayFailure(int code);

        void onPayCancel();
    }

    interface ISdkConsumeCallback {
        void onConsumeFinish(int code);
    }

    interface ISdkSkuDetailsCallback {
        void onQuerySuccess(List<Product> products);

        void onQueryFailure(int code);
    }
}
