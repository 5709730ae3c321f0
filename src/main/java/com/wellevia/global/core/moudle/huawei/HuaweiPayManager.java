/*
 * Connects a payment gateway's purchase and consume requests to the Huawei in-app purchase client.
 * pay looks up the product, opens the purchase page with request code 6002, and onActivityResult
 * sends the returned receipt to the server through ConfigApi; once the server accepts it, the
 * purchase is consumed and the pay callback is told. consumeProduct, and the product-owned branch
 * of a purchase, check the environment, fetch owned purchases, pick a matching receipt and run the
 * same verify-then-consume chain. The isConsume flag carried down that chain decides whether the
 * pay callback or the consume callback hears the outcome. The instance fields keep the current
 * order, product, user and callbacks across these asynchronous steps, so a new call overwrites
 * what the previous flow left there, and LoginRecorder logs each stage.
 */
package com.wellevia.global.core.moudle.huawei;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.text.TextUtils;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;
import com.wellevia.gateway.core.IGWSdkAPICallback;
import com.wellevia.gateway.core.bean.Product;
import com.wellevia.gateway.core.bean.PurchaseInfo;
import com.wellevia.gateway.core.bean.param.InitParam;
import com.wellevia.global.base.util.Logger;
import com.wellevia.global.core.moudle.pay.PlatformBridge;
import com.wellevia.global.core.moudle.record.LoginRecorder;
import com.wellevia.global.core.net.ConfigApi;
import com.wellevia.global.core.net.callback.base.ApiCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state of one payment or consume flow at a time, and getInstance hands out one shared
 * instance of it.
 */
public class HuaweiPayManager implements PlatformBridge {

    /**
     * Prefix added to this class's log messages.
     */
    private final String tag = "---HuaweiPayManager---";

    /**
     * Set by pay and read by the notifyPay methods; it stays null until the first pay, which is
     * why those methods check for null.
     */
    private IGWSdkAPICallback.ISdkPayCallback payCallback;

    /**
     * Order context of the current flow. pay writes all three fields and checkEnvReady rewrites
     * userId and productId. onActivityResult reads them to resume a flow, and the recorder calls
     * read them too; empty defaults mean a record made before any pay gets "" rather than null.
     */
    private String gatewayOrderId = "";
    private String productId = "";
    private String userId = "";

    /**
     * Set by startConsume and read only by notifyConsumeFinish, which skips the call while it is
     * null.
     */
    private IGWSdkAPICallback.ISdkConsumeCallback consumeCallback;

    public HuaweiPayManager() {

    }

    /**
     * Holder idiom: the instance is created when InstanceHolder is first loaded, which is the
     * first getInstance call, and class initialisation runs only once.
     */
    public static HuaweiPayManager getInstance() {
        return HuaweiPayManager.InstanceHolder.instance;
    }

    /**
     * Nothing is prepared here; each flow sets its own state when it starts.
     */
    @Override
    public void init(Activity activity, InitParam initParam) {

    }

    @Override
    public void consumeProduct(Activity activity, String userId, String productId, IGWSdkAPICallback.ISdkConsumeCallback callback) {
        // Passes isConsume=false, so every later step reports through the consume callback rather
        // than the pay callback.
        startConsume(activity, productId, userId, false, callback);
    }

    @Override
    public void loginConsume(Activity activity, String userId) {

    }

    /**
     * Resumes the two flows that continue through activity results; any other request code is
     * ignored.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Logger.debug(tag + "requestCode:" + requestCode + "  resultCode:" + resultCode);

        // 6001: back from the resolution started in checkEnvReady
        if (requestCode == 6001) {
            // If the extra is missing, the default of 1 is used, so only an explicit 0 lets the
            // lookup continue.
            int returnCode = data.getIntExtra("returnCode", 1);
            if (returnCode == 0) {
                // Continues with the productId that checkEnvReady saved, an empty order id and
                // isConsume false, so the result goes to the consume callback.
                obtainOwnedPurchases(activity, productId, "", false);
            } else {
                notifyConsumeFinish(-1);
            }
        }

        // 6002: back from the purchase page started in pay
        if (requestCode == 6002) {
            PurchaseResultInfo purchaseResultInfo = Iap.getIapClient(activity).parsePurchaseResultInfoFromIntent(data);
            // Return codes other than the four listed reach default, which reports nothing to
            // payCallback.
            switch(purchaseResultInfo.getReturnCode()) {
                case 60000:
                    Logger.debug(tag + "onActivityResult:pay cancel");
                    notifyPayCancel();
                    break;
                case -1:
                    Logger.debug(tag + "onActivityResult:pay failed");
                    notifyPayFailure(-1);
                    break;
                case 60051:
                    Logger.debug(tag + "onActivityResult:product owned");
                    // Restarts the owned-purchase path with isConsume true and the saved order id,
                    // so the purchase already owned is verified and consumed under this order and
                    // the result goes to the pay callback.
                    checkEnvReady(activity, userId, productId, gatewayOrderId, true);
                    break;
                case 0:
                    Logger.debug(tag + "onActivityResult:pay success");
                    // The purchase data and its signature are kept as a pair; the server verifies
                    // one against the other.
                    String inAppPurchaseData = purchaseResultInfo.getInAppPurchaseData();
                    String inAppPurchaseDataSignature = purchaseResultInfo.getInAppDataSignature();
                    PurchaseInfo purchaseInfo = new PurchaseInfo();
                    purchaseInfo.setReceipt(inAppPurchaseData);
                    purchaseInfo.setReceiptSignature(inAppPurchaseDataSignature);
                    Logger.debug(tag + "gateOrderId:" + gatewayOrderId);
                    // The server must accept the receipt before anything is consumed; verifyOrder
                    // only calls consumeOwnedPurchase from its success branch.
                    verifyOrder(activity, gatewayOrderId, purchaseInfo, true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Maps each ProductInfo the store returns to a gateway Product and records which requested
     * codes came back.
     */
    @Override
    public void querySkuDetails(Activity activity, List<String> productCodes, boolean isConsumable, IGWSdkAPICallback.ISdkSkuDetailsCallback callback) {
        // Log query info
        LoginRecorder.getInstance().recordQueryProducts(productCodes.toString());

        //query the list of products
        HuaweiIapHelper.queryProducts(activity, productCodes, new OnSuccessListener<ProductInfoResult>() {
            @Override
            public void onSuccess(ProductInfoResult productInfoResult) {
                // Obtain the result of querying product information.
                handleProductResult(productInfoResult);
            }

            public void handleProductResult(ProductInfoResult productInfoResult) {
                List<ProductInfo> productList = productInfoResult.getProductInfoList();
                List<Product> products = new ArrayList<>();
                for (ProductInfo productInfo : productList) {
                    Product product = new Product();
                    product.setProductId(productInfo.getProductId());
                    product.setDesc(productInfo.getProductDesc());
                    product.setCurrency(productInfo.getCurrency());
                    // Price holds the micros value as text, so a price of 4.99 becomes "4990000";
                    // the formatted display price goes into symbolPrice.
                    product.setPrice(Long.toString(productInfo.getMicrosPrice()));
                    product.setSymbolPrice(productInfo.getPrice());
                    product.setTitle(productInfo.getProductName());
                    products.add(product);
                }

                // Availability is logged before the caller is handed the list.
                logProductQuery(productCodes, productList);
                callback.onQuerySuccess(products);
            }
        }, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Non-IapApiException failures arrive here as -1.
                int errorCode = getHuaweiErrorCode(e);
                LoginRecorder.getInstance().recordQueryProductsFailure(productCodes.toString(), Integer.toString(errorCode));
                callback.onQueryFailure(getHuaweiErrorCode(e));
            }
        });

    }

    /**
     * Splits the requested codes into those the store returned and those it did not, and records
     * each group that is not empty. Example: requested [a, b, c] with only a returned records
     * available "[a]" and unavailable "[b, c]".
     */
    private void logProductQuery(List<String> productCodes, List<ProductInfo> productList) {
        List<String> unavailableCodes = new ArrayList<>();
        List<String> availableCodes = new ArrayList<>();

       for (ProductInfo productInfo : productList) {
           availableCodes.add(productInfo.getProductId());
       }

       if (!availableCodes.isEmpty()) {
           LoginRecorder.getInstance().recordAvailableProducts(availableCodes.toString());
       }

       for (String productCode : productCodes) {
           if (!availableCodes.contains(productCode)) {
               unavailableCodes.add(productCode);
           }
       }

       if (unavailableCodes.isEmpty()) {
           return;
       }

       LoginRecorder.getInstance().recordUnavailableProducts(unavailableCodes.toString());
    }

    @Override
    public void pay(Activity activity, String userId, String productId, String gatewayOrderId, String roleId, String serverId, IGWSdkAPICallback.ISdkPayCallback callback) {
        // Context is saved before the async work because onActivityResult and the notify methods
        // read these fields, not the parameters.
        this.payCallback = callback;
        this.gatewayOrderId = gatewayOrderId;
        this.productId = productId;
        this.userId = userId;

        Logger.debug(tag + "gatewayOrderId:" + gatewayOrderId);
        //query the list of products
        List<String> skus = new ArrayList<>();
        // A one-item query confirms that the product exists before the purchase page is opened.
        skus.add(productId);
        HuaweiIapHelper.queryProducts(activity, skus, new OnSuccessListener<ProductInfoResult>() {
            @Override
            public void onSuccess(ProductInfoResult productInfoResult) {
                // Obtain the result of querying product information.
                handleProductResult(productInfoResult);
            }

            public void handleProductResult(ProductInfoResult productInfoResult) {
                List<ProductInfo> productList = productInfoResult.getProductInfoList();
                logProductQuery(skus, productList);
                // An empty result ends the pay flow with -5 and no purchase page is shown.
                if (!productList.isEmpty()) {
                    //Building payment extra info
                    String payloadOK = buildOrderJson(gatewayOrderId, userId, roleId, serverId);
                    HuaweiIapHelper.createPurchase(
                            activity,
                            productId,
                            payloadOK,
                            new OnSuccessListener<PurchaseIntentResult>() {
                                @Override
                                public void onSuccess(PurchaseIntentResult result) {
                                    handlePurchaseIntent(result);
                                }

                                // Call the startResolutionForResult method of the Status object in the callback to open the IAP page.
                                public void handlePurchaseIntent(PurchaseIntentResult result) {
                                    Status status = result.getStatus();
                                    // Without a resolution there is no page to open, so this is
                                    // reported with the same 60090 code as a failed launch.
                                    if (status.hasResolution()) {
                                        try {
                                            // the result comes back in onActivityResult with request code 6002
                                            status.startResolutionForResult(activity, 6002);
                                        } catch (IntentSender.SendIntentException exp) {
                                            Logger.error(tag + "start iap is fail");
                                            notifyPayFailure(60090);
                                        }
                                    } else {
                                        Logger.error(tag + "start iap is fail");
                                        notifyPayFailure(60090);
                                    }
                                }
                            },
                            new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                notifyPayFailure(getHuaweiErrorCode(e));
                            }

                    });
                } else {
                    Logger.error(tag + "queryProductInfo is isEmpty");
                    notifyPayFailure(-5);
                }
            }
        }, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                int errorCode = getHuaweiErrorCode(e);
                LoginRecorder.getInstance().recordPayQueryFailure(productId, Integer.toString(errorCode));
                //query product failure
                notifyPayFailure(errorCode);
            }
        });
    }

    /**
     * Sends the receipt, its signature and isConsume to ConfigApi. On success it moves on to
     * consumption; on error it ends the flow through the pay or consume callback, depending on
     * isConsume.
     */
    private void verifyOrder(Activity activity, String gatewayOrderId, PurchaseInfo purchaseInfo, boolean isConsume) {
        Logger.debug(tag + "verifyOrder:" + "orderId:" + gatewayOrderId + "purchaseInfo:" + purchaseInfo.toString());
        ConfigApi.verifyOrder(
                activity,
                gatewayOrderId,
                purchaseInfo.getReceipt(),
                purchaseInfo.getReceiptSignature(),
                isConsume,
                new ApiCallback<Object>(activity) {
            @Override
            protected String setTag() {
                return activity.toString();
            }

            @Override
            protected void onError(int errorCode, String errorMessage) {
                // Recorded with the productId and userId fields, which belong to the most recent
                // flow.
                LoginRecorder.getInstance().recordVerifyResult(productId, userId, "failed", errorMessage);
                if (isConsume) {
                    notifyPayFailure(errorCode);
                } else {
                    notifyConsumeFinish(-1);
                }
            }

            @Override
            protected void onSuccess(Object object) {
                LoginRecorder.getInstance().recordVerifyResult(productId, userId, "success", "");
                // Consumption happens only after the server has accepted the receipt, so a
                // rejected purchase stays owned and the owned-purchase lookup can find it again.
                consumeOwnedPurchase(activity, purchaseInfo, isConsume, gatewayOrderId);
            }
        });
    }

    /**
     * Parameter explanation:
     * activity：Used to consume the purchase
     * purchaseInfo：Ownership information
     * isConsume：true in the pay flow, false when only finishing owned purchases
     * gatewayOrderId：Payment internal order number
     */
    private void consumeOwnedPurchase(Activity activity, PurchaseInfo purchaseInfo, boolean isConsume, String gatewayOrderId) {
        // The whole receipt JSON is handed to HuaweiIapHelper for consumption.
        Logger.debug(tag + "consumeOwnedPurchase start");
        // consume the owned purchase
        HuaweiIapHelper.consumePurchase(activity, purchaseInfo
                .getReceipt(), new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
            @Override
            public void onSuccess(ConsumeOwnedPurchaseResult result) {
                handleConsumeResult(result);
            }

            public void handleConsumeResult(ConsumeOwnedPurchaseResult consumeOwnedPurchaseResult) {
                // The record uses the instance's gatewayOrderId field, not the gatewayOrderId
                // parameter of this method.
                LoginRecorder.getInstance().recordConsumeResult(productId, userId, HuaweiPayManager.this.gatewayOrderId, "success", "");
                if (isConsume) {
                    // A pay flow finishes here with the order id and receipt it verified.
                    notifyPaySuccess(gatewayOrderId, purchaseInfo);
                } else {
                    // Consume results are 1 when a purchase was consumed, 0 when no owned purchase
                    // matched, and -1 on any failure.
                    notifyConsumeFinish(1);
                }
            }
        }, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                LoginRecorder.getInstance().recordConsumeResult(productId, userId, HuaweiPayManager.this.gatewayOrderId, "failed", Integer.toString(getHuaweiErrorCode(e)));
                if (isConsume) {
                    notifyPayFailure(getHuaweiErrorCode(e));
                } else {
                    notifyConsumeFinish(-1);
                }
            }
        });
    }

    /**
     * Returns null if either list is null. An empty targetSku takes the first entry as is, with no
     * parsing or state check. Otherwise it returns the first entry whose purchase state is 0 and
     * whose productId equals targetSku; entries that fail to parse are logged and skipped, and
     * null means no match.
     */
    private PurchaseInfo findPurchaseInfo(OwnedPurchasesResult ownedPurchasesResult, String targetSku) {
        PurchaseInfo purchaseInfo = new PurchaseInfo();
        List<String> inAppPurchaseDataList = ownedPurchasesResult.getInAppPurchaseDataList();
        List<String> signatureList = ownedPurchasesResult.getInAppSignature();
        if(inAppPurchaseDataList == null || signatureList == null) {
            return null;
        }
        if (TextUtils.isEmpty(targetSku) && ! inAppPurchaseDataList.isEmpty() && !signatureList.isEmpty()) {
            purchaseInfo.setReceipt(inAppPurchaseDataList.get(0));
            purchaseInfo.setReceiptSignature(signatureList.get(0));
            return purchaseInfo;
        }
        for (int i = 0; i < inAppPurchaseDataList.size(); i++) {
            String inAppPurchaseData = inAppPurchaseDataList.get(i);
            // Signatures are matched to receipts by index, so the two lists have to line up.
            String signature = signatureList.get(i);
            try {
                InAppPurchaseData inAppPurchaseDataBean = new InAppPurchaseData(inAppPurchaseData);
                if (inAppPurchaseDataBean.getPurchaseState() == 0 && targetSku.equals(inAppPurchaseDataBean.getProductId())) {
                    purchaseInfo.setReceipt(inAppPurchaseData);
                    purchaseInfo.setReceiptSignature(signature);
                    return purchaseInfo;
                }
            } catch (JSONException e) {
                Logger.logException(tag, e);
            }
        }
        return null;
    }

    /**
     * Creating the instance in a nested class delays it until getInstance first reads it.
     */
    public static class InstanceHolder {
        static HuaweiPayManager instance = new HuaweiPayManager();
    }

    /**
     * Stores the consume callback, then starts the environment check with an empty order id and
     * isConsume false.
     */
    private void startConsume(Activity activity, String productId, String userId, boolean isConsume, IGWSdkAPICallback.ISdkConsumeCallback callback) {
        this.consumeCallback = callback;
        checkEnvReady(activity, userId, productId, "", false);
    }

    /**
     * Saves userId and productId so that the 6001 result in onActivityResult can resume with them.
     * On success it goes on to the owned-purchase lookup. On failure, only code 60050 with a
     * resolution opens a page; every other failure finishes the consume flow with -1.
     */
    private void checkEnvReady(Activity activity, String userId, String productId, String gatewayOrderId, boolean isConsume) {
        this.userId = userId;
        this.productId = productId;
        HuaweiIapHelper.checkEnvReady(activity, new OnSuccessListener<IsEnvReadyResult>() {
            @Override
            public void onSuccess(IsEnvReadyResult result) {
                handleEnvResult(result);
            }

            public void handleEnvResult(IsEnvReadyResult result) {
                obtainOwnedPurchases(activity, productId, gatewayOrderId, isConsume);
            }

        }, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                int errorCode = getHuaweiErrorCode(e);
                Logger.error(tag + "is not support:  " + errorCode);
                if (errorCode == 60050) {
                    // The cast holds because getHuaweiErrorCode returns a code other than -1 only
                    // for an IapApiException.
                    IapApiException apiException = (IapApiException) e;
                    Status status = apiException.getStatus();
                    if (status.hasResolution()) {
                        try {
                            // the result comes back in onActivityResult with request code 6001
                            status.startResolutionForResult(activity, 6001);
                        } catch (IntentSender.SendIntentException e1) {
                            Logger.error(tag + "启动华为支付失败");
                            notifyConsumeFinish(-1);
                        }
                    } else {
                        Logger.error(tag + "启动华为支付失败");
                        notifyConsumeFinish(-1);
                    }
                } else {
                    notifyConsumeFinish(-1);
                }
            }
        });
    }

    /**
     * Fetches owned purchases, picks the one for productId, and passes it to verifyOrder. When
     * nothing matches, a pay flow fails with -1 and a consume flow finishes with 0.
     */
    private void obtainOwnedPurchases(Activity activity, String productId, String gatewayOrderId, boolean isConsume) {
        // Call the obtainOwnedPurchases API to obtain the IAP order information.
        HuaweiIapHelper.queryOwnedPurchases(activity, new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                handleOwnedResult(result);
            }

            public void handleOwnedResult(OwnedPurchasesResult ownedPurchasesResult) {
                if (ownedPurchasesResult != null) {
                    Logger.debug(tag + "obtainOwnedPurchases:" + ownedPurchasesResult.getInAppPurchaseDataList().toString());
                    PurchaseInfo purchaseInfo = findPurchaseInfo(ownedPurchasesResult, productId);
                    if(purchaseInfo == null) {
                        if (isConsume) {
                            notifyPayFailure(-1);
                        } else {
                            notifyConsumeFinish(0);
                        }
                       return;
                    }
                    LoginRecorder.getInstance().recordOwnedPurchase(productId, userId);
                    // In the consume flow this order id is empty; in the product-owned pay flow it
                    // is the current order.
                    verifyOrder(activity, gatewayOrderId, purchaseInfo, isConsume);
                } else {
                    if (isConsume) {
                        notifyPayFailure(-1);
                    } else {
                        notifyConsumeFinish(0);
                    }
                }
            }
        }, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (isConsume) {
                    notifyPayFailure(getHuaweiErrorCode(e));
                } else {
                    // This call only logs the code; the consume flow reports a flat -1.
                    getHuaweiErrorCode(e);
                    notifyConsumeFinish(-1);
                }
            }
        });
    }

    /**
     * Gives the status code of an IapApiException and -1 for any other exception, and logs the
     * code either way.
     */
    private int getHuaweiErrorCode(Exception e) {
        int errorCode = -1;
        if (e instanceof IapApiException) {
            IapApiException apiException = (IapApiException) e;
            errorCode = apiException.getStatusCode();
        }

        Logger.error(tag + "getHuaweiErrorCode:  " + errorCode);
        return errorCode;
    }


    /**
     * Builds the purchase payload, for example
     * {"orderId":"o1","userId":"u1","roleId":"r1","severId":"s1"}. With Android's JSONObject a
     * null argument leaves its key out, and if put throws, the partly filled object is still
     * returned.
     */
    private String buildOrderJson(String orderId, String userId, String roleId, String serverId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderId", orderId);
            jsonObject.put("userId", userId);
            jsonObject.put("roleId", roleId);
            jsonObject.put("severId", serverId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Logs the code even when no consume callback is set.
     */
    private void notifyConsumeFinish(int errorCode) {
        Logger.debug(tag + "consumeFinish:" + errorCode);
        if (consumeCallback != null) {
            consumeCallback.onConsumeFinish(errorCode);
        }
    }

    /**
     * The failure is recorded before the callback check, so it is logged even when no pay callback
     * exists.
     */
    private void notifyPayFailure(int errorCode) {
        LoginRecorder.getInstance().recordPayResult(productId, userId, gatewayOrderId, "failed", Integer.toString(errorCode));
        if (payCallback != null) {
            payCallback.onPayFailure(errorCode);
        }
    }

    /**
     * Records the cancel with the saved order context, then tells the pay callback if one is set.
     */
    private void notifyPayCancel() {
        LoginRecorder.getInstance().recordPayResult(productId, userId, gatewayOrderId, "cancel", "");
        if (payCallback != null) {
            payCallback.onPayCancel();
        }
    }

    /**
     * The record uses the gatewayOrderId field, while the callback gets the orderId argument.
     */
    private void notifyPaySuccess(String orderId, PurchaseInfo purchaseInfo) {
        LoginRecorder.getInstance().recordPayResult(productId, userId, gatewayOrderId, "success", "");
        if (payCallback != null) {
            payCallback.onPaySuccess(orderId, purchaseInfo);
        }
    }
}
