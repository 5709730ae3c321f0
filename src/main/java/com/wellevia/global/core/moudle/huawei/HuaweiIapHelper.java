/*
 * Wraps the Huawei in-app purchase calls used for consumable products: checking that the purchase
 * environment is ready, fetching product details, starting a purchase, listing owned purchases and
 * consuming one. Each method builds a request, gets an IapClient for the given activity and
 * returns the asynchronous Task result only through the caller's success and failure listeners, so
 * none of them returns a value or blocks. No state is kept between calls. Callers chain the steps
 * themselves through those listeners, passing a purchase's JSON data to consumePurchase.
 */
package com.wellevia.global.core.moudle.huawei;

import android.app.Activity;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;

import java.util.List;

import org.json.JSONException;

/**
 * Every method is static and builds what it needs per call, so the class is never instantiated and
 * holds no fields.
 */
public class HuaweiIapHelper {

    /**
     * 检查IAP环境是否就绪
     *
     * @param activity         上下文
     * @param successListener  成功的回调函数
     * @param failureListener  失败的回调函数
     */
    public static void checkEnvReady(Activity activity, OnSuccessListener<IsEnvReadyResult> successListener, OnFailureListener failureListener) {
        // A new client is taken from the activity on each call; the request runs asynchronously
        // and the result reaches only the listeners attached below.
        IapClient iapClient = Iap.getIapClient(activity);
        Task<IsEnvReadyResult> task = iapClient.isEnvReady();
        task.addOnSuccessListener(successListener).addOnFailureListener(failureListener);
    }

    /**
     * 查询商品信息的方法
     *
     * @param activity         上下文
     * @param skuDetailsList   要查询的商品id集合
     * @param successListener  成功的回调函数
     * @param failureListener  失败的回调函数
     */
    static void queryProducts(Activity activity, List<String> skuDetailsList, OnSuccessListener<ProductInfoResult> successListener, OnFailureListener failureListener) {
        // Only products of the consumable price type are returned, so an id of another type in the
        // list gets no entry in the result.
        ProductInfoReq productInfoReq = new ProductInfoReq();
        //商品类型：消耗型商品
        productInfoReq.setPriceType(IapClient.PriceType.IN_APP_CONSUMABLE);
        //要查询的商品ID列表
        productInfoReq.setProductIds(skuDetailsList);
        IapClient mClient = Iap.getIapClient(activity);
        Task<ProductInfoResult> task = mClient.obtainProductInfo(productInfoReq);
        task.addOnSuccessListener(successListener).addOnFailureListener(failureListener);
    }

    /**
     * 创建商品订单并且发起支付流程的方法
     *
     * @param activity             上下文
     * @param productId            商品Id
     * @param developerPayload     创建订单识别
     * @param successListener      成功的回调函数
     * @param failureListener      失败的回调函数
     */
    static void createPurchase(Activity activity, String productId, String developerPayload, OnSuccessListener<PurchaseIntentResult> successListener, OnFailureListener failureListener) {
        // The payload set below is attached to the order, so a caller can match the purchase that
        // comes back to the order it created.
        PurchaseIntentReq req = new PurchaseIntentReq();
        //设置商品的ID
        req.setProductId(productId);
        //商品类型：消耗型商品
        req.setPriceType(IapClient.PriceType.IN_APP_CONSUMABLE);
        //设置开发者透传字段
        req.setDeveloperPayload(developerPayload);
        IapClient mClient = Iap.getIapClient(activity);
        // Only the purchase intent is created here; the result goes to successListener, and
        // nothing in this method shows the payment screen.
        Task<PurchaseIntentResult> task = mClient.createPurchaseIntent(req);
        task.addOnSuccessListener(successListener).addOnFailureListener(failureListener);
    }

    /**
     * 消耗已购买的商品
     *
     * @param activity             上下文
     * @param inAppPurchaseData    订单数据
     * @param successListener      成功的回调函数
     * @param failureListener      失败的回调函数
     */
    static void consumePurchase(Activity activity, String inAppPurchaseData, OnSuccessListener<com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult> successListener, OnFailureListener failureListener) {
        // Stays empty when parsing fails; the failure listener is then called, and execution still
        // goes on to send a consume request with this empty token, whose own outcome also reaches
        // the same listeners.
        String purchaseToken = "";
        try {
            // inAppPurchaseData must be the purchase JSON string, because the token is read from
            // the parsed object rather than passed in directly.
            InAppPurchaseData inAppPurchaseDataBean = new InAppPurchaseData(inAppPurchaseData);
            purchaseToken = inAppPurchaseDataBean.getPurchaseToken();
        } catch (JSONException e) {
            failureListener.onFailure(e);
        }
        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        //设置订单的购买令牌
        req.setPurchaseToken(purchaseToken);
        IapClient mClient = Iap.getIapClient(activity);
        Task<ConsumeOwnedPurchaseResult> task = mClient.consumeOwnedPurchase(req);
        task.addOnSuccessListener(successListener).addOnFailureListener(failureListener);

    }

    /**
     * 查询用户已拥有的商品
     *
     * @param activity             上下文
     * @param successListener      成功的回调函数
     * @param failureListener      失败的回调函数
     */
    static void queryOwnedPurchases(Activity activity, OnSuccessListener<OwnedPurchasesResult> successListener, OnFailureListener failureListener) {
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        // Uses the same consumable price type as the other requests, so owned purchases found here
        // are the kind consumePurchase can process.
        req.setPriceType(IapClient.PriceType.IN_APP_CONSUMABLE);
        IapClient mClient = Iap.getIapClient(activity);
        Task<OwnedPurchasesResult> task = mClient.obtainOwnedPurchases(req);
        task.addOnSuccessListener(successListener).addOnFailureListener(failureListener);
    }
}
