/*
 * Defines the operations that the payment layer needs from a store or gateway: initialise it,
 * consume purchases after login, query product details, consume one product, pay, and forward
 * activity results. Results come back through the callback interfaces passed in, not through
 * return values.
 */
package com.wellevia.global.core.moudle.pay;

import android.app.Activity;
import android.content.Intent;

import com.wellevia.gateway.core.IGWSdkAPICallback;
import com.wellevia.gateway.core.bean.param.InitParam;

import java.util.List;

public interface PlatformBridge {
    void init(Activity activity, InitParam initParam);

    void loginConsume(Activity activity, String fsUid);

    void querySkuDetails(Activity activity, List<String> list, boolean showLoading, IGWSdkAPICallback.ISdkSkuDetailsCallback skuDetailsCallback);

    void consumeProduct(Activity activity, String purchaseToken, String productId, IGWSdkAPICallback.ISdkConsumeCallback consumeCallback);

    /**
     * Arguments are positional; GWSdkPlatformBridge reads the second to fifth strings as product
     * id, name, price, icon URL and type.
     */
    void pay(Activity activity, String productId, String paySig, String notifyId, String productType, String extraInfo, IGWSdkAPICallback.ISdkPayCallback payCallback);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
