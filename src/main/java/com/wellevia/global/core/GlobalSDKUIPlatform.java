/*
 * A singleton facade that the game drives. initSdk must run first: it stores the application
 * context that SpUtil and ToastUtil read and that Logger needs for its file, registers the login
 * and logout listeners, and starts the assist platforms. The account, user-centre and support-chat
 * calls read the signed-in account from AIHelpConfigManager and report their steps to the event
 * sink. Payment picks a store by the "channel" string resource. Huawei's bridge reports success at
 * once. With the gateway's bridge, the order is verified with the server and the product consumed
 * first.
 */
package com.wellevia.global.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.wellevia.gateway.core.IGWSdkAPICallback;
import com.wellevia.gateway.core.bean.PurchaseInfo;
import com.wellevia.global.base.AppContext;
import com.wellevia.global.base.resource.ResourceHelper;
import com.wellevia.global.base.util.ToastUtil;
import com.wellevia.global.core.app.AppInfoUtil;
import com.wellevia.global.core.assist.AIHelpAssistPlatform;
import com.wellevia.global.core.assist.GatewayInitializer;
import com.wellevia.global.core.assist.InitAssistPlatform;
import com.wellevia.global.core.bean.UserInfo;
import com.wellevia.global.core.config.AIHelpConfigManager;
import com.wellevia.global.core.manager.GlobalSdkManager;
import com.wellevia.global.core.moudle.huawei.HuaweiPayManager;
import com.wellevia.global.core.moudle.pay.BillingResult;
import com.wellevia.global.core.moudle.pay.PlatformBridge;
import com.wellevia.global.core.moudle.record.LoginRecorder;
import com.wellevia.global.core.net.ConfigApi;
import com.wellevia.global.core.net.callback.base.ApiCallback;
import com.wellevia.global.core.ui.FragmentLoginToken;
import com.wellevia.global.core.ui.base.BaseLanguageFragment;
import com.wellevia.global.core.utils.DeviceUtil;
import com.wellevia.global.core.utils.LanguageUtil;
import com.wellevia.global.share.factory.ShareObj;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** The global SDK as the game uses it: init, login, account, pay, share, user centre, support chat. */
public class GlobalSDKUIPlatform {
    private static final GlobalSDKUIPlatform INSTANCE = new GlobalSDKUIPlatform();
    /**
     * Defaults to true until the game changes it.
     */
    private boolean navigationBarVisible = true;

    public static GlobalSDKUIPlatform getInstance() {
        return INSTANCE;
    }

    /** Whether the SDK's screens show the navigation bar. */
    public void setNavigationBarVisibility(boolean visible) {
        navigationBarVisible = visible;
    }

    public boolean isNavigationBarVisible() {
        return navigationBarVisible;
    }

    public void initSdk(Activity activity, IGlobalSdkAPICallback.IInitCallback initCallback,
                        IGlobalSdkAPICallback.ILoginCallback loginCallback, IGlobalSdkAPICallback.ILogoutCallback logoutCallback) {
        // Must come first, since AppContext.init keeps the application context that later steps
        // and helpers read.
        AppContext.init(activity);
        // Registers the listeners that uiSwitchAccount later fetches through getLogoutListener.
        GlobalSdkManager.getInstance().init(loginCallback, logoutCallback);
        InitAssistPlatform.initAssistPlatform(activity, initCallback);
    }

    /** The SDK's texts switch to the language; shown screens follow at once. */
    public void setLanguage(Context context, Locale locale) {
        LanguageUtil.setLanguage(context, locale);
        LoginRecorder.getEventSink().trackSetLanguage();
        // Only an Activity has a fragment manager to walk. With any other context, screens already
        // shown are not refreshed.
        if (context instanceof Activity) {
            for (Fragment fragment : ((Activity) context).getFragmentManager().getFragments()) {
                if (fragment instanceof BaseLanguageFragment) {
                    ((BaseLanguageFragment) fragment).refreshLanguage();
                }
            }
        }
    }

    public void loginBySdkView(Activity activity) {
        LoginRecorder.getEventSink().trackShowLoginView();
        BaseLanguageFragment.show(activity, FragmentLoginToken.class, null);
    }

    public Map<String, String> getDFUniqueIDs(Context context) {
        Map<String, String> ids = new HashMap<>();
        ids.put("udid", DeviceUtil.getUdid(context));
        ids.put("ndid", DeviceUtil.getNdid(context));
        return ids;
    }

    /** Signs the account out; the game is told through its logout listener. */
    public void uiSwitchAccount(Activity activity) {
        IGlobalSdkAPICallback.ILogoutCallback listener = GlobalSdkManager.getInstance().getLogoutListener();
        // With no signed-in account, nothing is cleared and the listener gets onLogoutFail with
        // code -1.
        if (AIHelpConfigManager.getInstance().getUserInfo() == null) {
            if (listener != null) {
                listener.onLogoutFail(-1, "no account is signed in");
            }
            return;
        }
        // Clearing the stored user is what signs out. Afterwards getUserInfo returns the
        // placeholder and the user centre fails to open.
        AIHelpConfigManager.getInstance().setUserInfo(null);
        LoginRecorder.getEventSink().trackLogout();
        if (listener != null) {
            listener.onLogoutSuccess("switch account");
        }
    }

    /** The signed-in account; with none, an account whose fields are all null. */
    public UserInfo getUserInfo(Context context) {
        LoginRecorder.getEventSink().trackGetUserInfo();
        UserInfo user = AIHelpConfigManager.getInstance().getUserInfo();
        // Never returns null, so gameAddCash and openAIHelpElva call getUid on the result
        // directly. Each call also logs a getUserInfo event.
        return user != null ? user : new UserInfo(null, null, null, -1);
    }

    /**
     * Pays through the channel's store (Huawei's on a Huawei channel, else the gateway's). A paid order is
     * checked with the server and consumed before onPaySuccess.
     */
    public void gameAddCash(final Activity activity, final String productId, String productName, final String orderId, String price,
                            String callbackUrl, String extra, final IGlobalSdkAPICallback.IPayCallback callback) {
        // Chosen once and captured, so the consume step goes through the same store that took the
        // payment.
        final PlatformBridge bridge = payBridge(activity);
        IGWSdkAPICallback.ISdkPayCallback payCallback = new IGWSdkAPICallback.ISdkPayCallback() {
            @Override
            public void onPaySuccess(String storeOrderId, final PurchaseInfo purchaseInfo) {
                // Huawei purchases are reported as paid at once, without the server check or the
                // consume step.
                if (bridge instanceof HuaweiPayManager) {
                    callback.onPaySuccess();
                    return;
                }
                // If the server check fails, the game gets onPayFail with the server's code and
                // message, and the purchase stays unconsumed.
                ConfigApi.verifyOrder(activity, orderId, purchaseInfo.getReceipt(), purchaseInfo.getReceiptSignature(), true,
                        new ApiCallback<Object>(activity) {
                            @Override
                            protected String setTag() {
                                return orderId;
                            }

                            @Override
                            protected void onError(int code, String errorMsg) {
                                callback.onPayFail(code, errorMsg);
                            }

                            @Override
                            protected void onSuccess(Object data) {
                                bridge.consumeProduct(activity, purchaseInfo.getReceipt(), productId,
                                        new IGWSdkAPICallback.ISdkConsumeCallback() {
                                            @Override
                                            public void onConsumeFinish(int code) {
                                                // Any non-zero consume code goes through
                                                // onPayFailure, so the game sees it mapped by
                                                // BillingResult, as for a failed purchase.
                                                if (code == 0) {
                                                    callback.onPaySuccess();
                                                } else {
                                                    onPayFailure(code);
                                                }
                                            }
                                        });
                            }
                        });
            }

            @Override
            public void onPayFailure(int code) {
                // Store codes are turned into a code and message by BillingResult before the game
                // sees them.
                BillingResult result = BillingResult.fromCode(activity, code);
                callback.onPayFail(result.code, result.message);
            }

            @Override
            public void onPayCancel() {
                callback.onPayCancel();
            }
        };
        UserInfo user = getUserInfo(activity);
        // The two stores take different arguments. Huawei gets the account uid and the game's
        // orderId. The gateway gets the product name, the price and the literal "inapp".
        if (bridge instanceof HuaweiPayManager) {
            bridge.pay(activity, user.getUid(), productId, orderId, "", "", payCallback);
        } else {
            bridge.pay(activity, productId, productName, price, "", "inapp", payCallback);
        }
    }

    /** Shares the picture (a content Uri) or the link through Android's share sheet. */
    public void shareOtherPlatforms(Activity activity, ShareObj shareObj, IGlobalSdkAPICallback.IShareCallback callback) {
        String type = String.valueOf(shareObj.getSharePlatform());
        LoginRecorder.getEventSink().trackCallShareOtherPlatforms(type);
        Intent share = new Intent(Intent.ACTION_SEND);
        // A picture is chosen over a link when both are set. The read grant lets the receiving app
        // open the content Uri.
        if (shareObj.getImgUri() != null) {
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_STREAM, shareObj.getImgUri());
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else if (shareObj.getWebLink() != null) {
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, shareObj.getWebLink());
        } else {
            LoginRecorder.getEventSink().trackShareOtherPlatformsResult(type, "fail");
            callback.onShareFail();
            return;
        }
        try {
            activity.startActivity(Intent.createChooser(share, null));
        } catch (ActivityNotFoundException e) {
            LoginRecorder.getEventSink().trackShareOtherPlatformsResult(type, "fail");
            callback.onShareFail();
            return;
        }
        // Success means the chooser opened, not that the player shared anything. Only a missing
        // handler counts as failure.
        LoginRecorder.getEventSink().trackShareOtherPlatformsResult(type, "success");
        callback.onShareSuccess();
    }

    /** Shows the signed-in account with a switch-account action. */
    public void openUserCenterBySdkView(final Activity activity, IGlobalSdkAPICallback.IOpenUserCenterCallback callback) {
        LoginRecorder.getEventSink().trackOpenUserCenterBySdkView();
        // Reads the manager directly rather than getUserInfo, so with no account the game gets
        // onOpenFail instead of the placeholder.
        UserInfo user = AIHelpConfigManager.getInstance().getUserInfo();
        if (user == null) {
            callback.onOpenFail();
            return;
        }
        // The texts are resolved in the SDK's chosen language rather than the device's, so the
        // dialog follows setLanguage.
        Context texts = LanguageUtil.getLocalizedContext(activity, LanguageUtil.getLanguage(activity));
        // A string resource that is missing shows as empty text, because ResourceHelper returns ""
        // for an unknown name.
        new AlertDialog.Builder(activity)
                .setTitle(ResourceHelper.getString(texts, "global_lib_user_center"))
                .setMessage(user.getUid())
                .setPositiveButton(ResourceHelper.getString(texts, "global_lib_switch_account"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoginRecorder.getEventSink().trackClickChangeAccountButton();
                        uiSwitchAccount(activity);
                    }
                })
                .setNegativeButton(ResourceHelper.getString(texts, "global_lib_create_cancel"), null)
                .show();
        // Reported as opened once the dialog shows, not when it closes.
        callback.onOpenSuccess();
    }

    /** Opens the support chat for the signed-in player and the role. */
    public void openAIHelpElva(Activity activity, String roleId, String roleName, String serverId,
                               IGlobalSdkAPICallback.IOpenAIHelpCallback callback) {
        LoginRecorder.getEventSink().trackOpenAiHelpElva();
        // Without a support-chat config, the player sees a localised toast and the game gets
        // onOpenFail.
        if (AIHelpConfigManager.getInstance().getAIHelpConfig() == null) {
            ToastUtil.show(ResourceHelper.getString(LanguageUtil.getLocalizedContext(activity, LanguageUtil.getLanguage(activity)),
                    "global_lib_service_not_config"));
            callback.onOpenFail();
            return;
        }
        AIHelpAssistPlatform.openElva(activity, getUserInfo(activity).getUid(), roleId, roleName, serverId, callback);
    }

    public void onCreate(Activity activity, Intent intent) {
    }

    public void onRestart(Activity activity) {
        LoginRecorder.getEventSink().restartSdk();
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    /**
     * The store is picked again by channel, so while the resource is unchanged the result reaches
     * the bridge that gameAddCash used. A null bridge means the result is dropped.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        PlatformBridge bridge = payBridge(activity);
        if (bridge != null) {
            bridge.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    /** The channel's store: Huawei's on a Huawei channel, else the gateway's. */
    private static PlatformBridge payBridge(Context context) {
        // Reads the "channel" resource on each call. A missing resource reads as "", which picks
        // the gateway's bridge.
        return "huawei".equals(ResourceHelper.getString(context, "channel"))
                ? HuaweiPayManager.getInstance() : GatewayInitializer.getBridge();
    }
}
