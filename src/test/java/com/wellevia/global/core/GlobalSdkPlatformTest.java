/*
 * Drives the UI-facing SDK singleton under Robolectric through login, account switch, payment,
 * sharing, the user centre, support chat and device settings. Stub servers start from a config
 * that enables three login types. setUp initialises the SDK with callbacks that append short
 * strings to events, waits for the init callback and the three login types, and tearDown resets
 * shared state. Tests click views the SDK adds to the activity, found by id or tag, and wait on
 * events, toasts or server records. The loggedIn helper gives a test a guest session and returns
 * its uid.
 */
package com.wellevia.global.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimemex.xxajh.R;
import com.google.gson.JsonParser;
import com.ljoy.chatbot.sdk.ELvaChatServiceSdk;
import com.wellevia.gateway.core.GWSdkPlatform;
import com.wellevia.gateway.core.IGWSdkAPICallback;
import com.wellevia.gateway.core.bean.PurchaseInfo;
import com.wellevia.global.core.assist.AIHelpAssistPlatform;
import com.wellevia.global.core.config.AIHelpConfigManager;
import com.wellevia.global.core.moudle.payment.impl.GWSdkPlatformBridge;
import com.wellevia.global.core.utils.DeviceUtil;
import com.wellevia.global.share.factory.ShareObj;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GlobalSdkPlatformTest {
    private StubServer server;
    private Activity activity;
    /**
     * Callback log. Tests assert on its last entry or on its whole content, which always starts
     * with "init" from setUp.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * The same singleton serves every test, so it relies on tearDown to clear state between them.
     */
    private final GlobalSDKUIPlatform sdk = GlobalSDKUIPlatform.getInstance();

    @Before
    public void setUp() throws Exception {
        // Type codes 0, 7 and 2 become the buttons tagged guest, phone and google that the tests
        // click.
        server = GlobalSdkTestSupport.startServers("{\"loginTypes\":[0,7,2]}");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.initSdk(activity, new IGlobalSdkAPICallback.IInitCallback() {
            @Override
            public void finish() {
                events.add("init");
            }
        }, new IGlobalSdkAPICallback.ILoginCallback() {
            @Override
            public void onLoginSuccess(String userId, String token, String timestamp) {
                events.add("login " + userId);
            }

            @Override
            public void onLoginFail(int resultCode, String errorMessage, String errorIpInfo) {
                events.add("loginFail " + resultCode);
            }

            @Override
            public void onDisagreePrivacy() {
            }

            @Override
            public void onLoginCancel() {
                events.add("loginCancel");
            }
        }, new IGlobalSdkAPICallback.ILogoutCallback() {
            @Override
            public void onLogoutSuccess(String desc) {
                events.add("logout");
            }

            @Override
            public void onLogoutFail(int resultCode, String errMsg) {
                events.add("logoutFail");
            }
        });
        await("init");
        // Waiting for all three login types, not just init, ensures any login view a test opens
        // already holds every button.
        GlobalSdkTestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return AIHelpConfigManager.getInstance().getLoginTypes().size() == 3;
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        GlobalSdkTestSupport.reset();
    }

    private void await(final String event) throws Exception {
        GlobalSdkTestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return events.contains(event);
            }
        });
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Button loginButton(String type) {
        // Idling first runs pending main-looper work so the login view is in place. The button is
        // found by its tag inside the login types layout, or is null when no such view exists.
        idle();
        return (Button) ((LinearLayout) activity.findViewById(R.id.global_login_types)).findViewWithTag(type);
    }

    private String loggedIn() throws Exception {
        // Waits on stored user info rather than on events, then returns the guest uid.
        sdk.loginBySdkView(activity);
        loginButton("guest").performClick();
        GlobalSdkTestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return AIHelpConfigManager.getInstance().getUserInfo() != null;
            }
        });
        return sdk.getUserInfo(activity).getUid();
    }

    @Test
    public void loginByGuestPhoneAndPlatformAndAfterARejectedToken() throws Exception {
        sdk.loginBySdkView(activity);
        assertEquals("Play as guest", loginButton("guest").getText().toString());
        // One button per configured type, three here.
        assertEquals(3, ((LinearLayout) activity.findViewById(R.id.global_login_types)).getChildCount());
        loginButton("guest").performClick();
        await("login 100001");
        // A successful login removes the login view from the activity.
        assertNull(activity.findViewById(R.id.global_login_types));

        // Server accounts are keyed as type and id, with guests under 0 and the device udid.
        // Replacing the server token makes the one stored on the device stale, so the next guest
        // login shows the token error view.
        String token = server.accounts.get("0:" + DeviceUtil.getUdid(activity)).get("token").getAsString();
        server.accounts.get("0:" + DeviceUtil.getUdid(activity)).addProperty("token", "issued elsewhere");
        // The token error text and the cancel toast are checked in Chinese, which confirms the
        // language setting reaches these views.
        sdk.setLanguage(activity, Locale.SIMPLIFIED_CHINESE);
        sdk.loginBySdkView(activity);
        loginButton("guest").performClick();
        GlobalSdkTestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.tv_token_error_msg) != null;
            }
        });
        assertEquals("登录已过期，请重新登录。", ((TextView) activity.findViewById(R.id.tv_token_error_msg)).getText().toString());
        activity.findViewById(R.id.global_token_error_cancel).performClick();
        idle();
        assertEquals("已取消登录", ShadowToast.getTextOfLatestToast());
        // Switching back to English makes the later toast text match the English strings.
        sdk.setLanguage(activity, Locale.ENGLISH);
        assertTrue(loginButton("guest") != null);
        loginButton("guest").performClick();
        GlobalSdkTestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.global_token_error_ensure) != null;
            }
        });
        events.clear();
        // Confirming on the token error view logs in again. The same device keeps uid 100001, but
        // the token differs from the first one.
        activity.findViewById(R.id.global_token_error_ensure).performClick();
        await("login 100001");
        assertFalse(token.equals(sdk.getUserInfo(activity).getToken()));

        // The server accepts only 4711 for this number. Code 1234 is rejected with a toast, and
        // the phone view stays open for the retry.
        server.phoneCodes.put("5550100", "4711");
        sdk.loginBySdkView(activity);
        loginButton("phone").performClick();
        idle();
        ((EditText) activity.findViewById(R.id.global_phone_number)).setText("5550100");
        ((EditText) activity.findViewById(R.id.global_phone_code)).setText("1234");
        activity.findViewById(R.id.global_phone_login).performClick();
        GlobalSdkTestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "Login failed: wrong code".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        ((EditText) activity.findViewById(R.id.global_phone_code)).setText("4711");
        activity.findViewById(R.id.global_phone_login).performClick();
        // A phone login creates a new account and takes the next uid, 100002. The third type then
        // takes 100003, and its account key starts with 2.
        await("login 100002");

        sdk.loginBySdkView(activity);
        loginButton("google").performClick();
        await("login 100003");
        assertTrue(server.accounts.keySet().toString().contains("2:google-"));

        // A banned device makes guest login fail with code 1004, and closing the still-open view
        // reports a cancel.
        server.bannedDevices.add(DeviceUtil.getUdid(activity));
        sdk.loginBySdkView(activity);
        loginButton("guest").performClick();
        await("loginFail 1004");
        activity.findViewById(R.id.global_login_close).performClick();
        await("loginCancel");

        // Both the success and the failure reach the log server as client events.
        GlobalSdkTestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                String sent = GlobalSdkTestSupport.clientEvents(server);
                return sent.contains("loginSuccessSDK") && sent.contains("loginFailSDK");
            }
        });
    }

    @Test
    public void switchingAccountSignsOutOnce() throws Exception {
        loggedIn();
        sdk.uiSwitchAccount(activity);
        // The first switch logs out and clears the uid. A second switch, with no user left,
        // reports logoutFail.
        assertEquals("logout", events.get(events.size() - 1));
        assertNull(sdk.getUserInfo(activity).getUid());
        sdk.uiSwitchAccount(activity);
        assertEquals("logoutFail", events.get(events.size() - 1));
    }

    private IGlobalSdkAPICallback.IPayCallback payCallback() {
        return new IGlobalSdkAPICallback.IPayCallback() {
            @Override
            public void onPayCancel() {
                events.add("payCancel");
            }

            @Override
            public void onPaySuccess() {
                events.add("paid");
            }

            @Override
            public void onPayFail(int state, String msg) {
                events.add("payFail " + state + " " + msg);
            }
        };
    }

    @Test
    public void payIsUnpaidUnlessTheStoreSaysOtherwiseAndThenCheckedWithTheServer() throws Exception {
        loggedIn();
        // With no purchase set on the gateway, payment fails at once with 104, before any order
        // reaches the server.
        sdk.gameAddCash(activity, "gem_60", "gem_60", "order-1", "0.99", "http://127.0.0.1/pay", "", payCallback());
        assertEquals("payFail 104 Google Play billing is unavailable.", events.get(events.size() - 1));

        PurchaseInfo purchase = new PurchaseInfo();
        purchase.setReceipt("receipt-1");
        purchase.setReceiptSignature("signature-1");
        // With a purchase set on the gateway singleton, the next payment goes through. Its receipt
        // reaches the server together with the order id and the uid.
        GWSdkPlatform.getInstance().setPurchase(purchase);
        sdk.gameAddCash(activity, "gem_60", "gem_60", "order-2", "0.99", "http://127.0.0.1/pay", "", payCallback());
        await("paid");
        assertEquals("order-2", server.orders.get(0).get("orderId"));
        assertEquals("receipt-1", server.orders.get(0).get("receipt"));
        assertEquals(sdk.getUserInfo(activity).getUid(), server.orders.get(0).get("uid"));
        // The server rejects a second payment for order-2 with 2002.
        sdk.gameAddCash(activity, "gem_60", "gem_60", "order-2", "0.99", "http://127.0.0.1/pay", "", payCallback());
        await("payFail 2002 order already verified");
        new GWSdkPlatformBridge().consumeProduct(activity, "receipt-1", "gem_60", new IGWSdkAPICallback.ISdkConsumeCallback() {
            @Override
            public void onConsumeFinish(int code) {
                events.add("consumed " + code);
            }
        });
        // The result is read right after the call without waiting, so the consume callback must
        // run synchronously.
        assertEquals("consumed 0", events.get(events.size() - 1));
    }

    private IGlobalSdkAPICallback.IShareCallback shareCallback() {
        return new IGlobalSdkAPICallback.IShareCallback() {
            @Override
            public void onShareSuccess() {
                events.add("shared");
            }

            @Override
            public void onShareCancel() {
            }

            @Override
            public void onShareFail() {
                events.add("shareFail");
            }
        };
    }

    @Test
    public void shareHandsThePictureOrTheLinkToTheShareSheet() throws Exception {
        ShareObj picture = new ShareObj.Builder().build();
        // An image uri travels as EXTRA_STREAM inside the chooser's EXTRA_INTENT, while a web link
        // travels as EXTRA_TEXT.
        picture.setImgUri(Uri.parse("content://com.brimemex.swordsman.globalSDK.fileProvider/external_files/shot.png"));
        sdk.shareOtherPlatforms(activity, picture, shareCallback());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(picture.getImgUri(), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        ShareObj link = new ShareObj.Builder().build();
        link.setWebLink("https://example.com/event");
        sdk.shareOtherPlatforms(activity, link, shareCallback());
        sent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://example.com/event", sent.getStringExtra(Intent.EXTRA_TEXT));
        // An object with neither image nor link reports shareFail.
        sdk.shareOtherPlatforms(activity, new ShareObj.Builder().build(), shareCallback());
        // Whole-list check: init from setUp, then one entry per share. onShareCancel records
        // nothing, so any cancel would go unseen here.
        assertEquals("[init, shared, shared, shareFail]", events.toString());
    }

    private IGlobalSdkAPICallback.IOpenUserCenterCallback userCenterCallback() {
        return new IGlobalSdkAPICallback.IOpenUserCenterCallback() {
            @Override
            public void onOpenSuccess() {
                events.add("opened");
            }

            @Override
            public void onOpenFail() {
                events.add("openFail");
            }
        };
    }

    @Test
    public void userCentreShowsTheAccountAndSwitchesIt() throws Exception {
        sdk.openUserCenterBySdkView(activity, userCenterCallback());
        // Without a logged-in user, opening the user centre fails at once.
        assertEquals("openFail", events.get(events.size() - 1));
        String uid = loggedIn();
        sdk.openUserCenterBySdkView(activity, userCenterCallback());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog message is the uid, and its positive button logs the user out.
        assertEquals(uid, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("logout", events.get(events.size() - 1));
    }

    private IGlobalSdkAPICallback.IOpenAIHelpCallback chatCallback() {
        return new IGlobalSdkAPICallback.IOpenAIHelpCallback() {
            @Override
            public void onOpenSuccess() {
                events.add("chat");
            }

            @Override
            public void onOpenFail() {
                events.add("chatFail");
            }
        };
    }

    @Test
    public void supportChatOpensForThePlayerOnlyWhenConfigured() throws Exception {
        String uid = loggedIn();
        // Without a support-chat config, opening fails and a toast explains why.
        sdk.openAIHelpElva(activity, "r1", "Hero", "s1", chatCallback());
        idle();
        assertEquals("chatFail", events.get(events.size() - 1));
        assertEquals("Customer service is not configured.", ShadowToast.getTextOfLatestToast());

        // The config is set both on the stub server and directly on the manager, so the next open
        // uses it without a fetch.
        server.sdkConfig = JsonParser.parseString("{\"loginTypes\":[0],\"aiHelpConfig\":{\"appSecret\":\"s\",\"domain\":\"help.example.com\","
                + "\"appId\":\"a\",\"showVip\":\"1\"}}").getAsJsonObject();
        AIHelpConfigManager.getInstance().setAIHelpConfig(new com.google.gson.Gson().fromJson(
                server.sdkConfig.get("aiHelpConfig"), com.wellevia.global.core.bean.AIHelpConfigBean.class));
        sdk.openAIHelpElva(activity, "r1", "Hero", "s1", chatCallback());
        await("chat");
        // The shown text starts with the logged-in uid rather than the passed role id r1, followed
        // by the role name and server id.
        assertTrue(ELvaChatServiceSdk.shown.startsWith("elva " + uid + " Hero s1 "));
    }

    @Test
    public void supportChatOpenedBeforeAnyConfigFetchesIt() throws Exception {
        server.sdkConfig = JsonParser.parseString("{\"loginTypes\":[0],\"aiHelpConfig\":{\"appSecret\":\"s\",\"domain\":\"help.example.com\","
                + "\"appId\":\"a\",\"showVip\":\"1\"}}").getAsJsonObject();
        // Only the stub server holds the chat config at this point, so the open succeeds only
        // after fetching it.
        AIHelpAssistPlatform.openElva(activity, "p1", "r1", "Hero", "s1", chatCallback());
        await("chat");
        assertTrue(ELvaChatServiceSdk.shown.startsWith("elva p1 Hero s1 "));

        // Clearing both the config and the initialised flag makes openFaq fetch again. The FAQ
        // text then carries a contact button flag of 1.
        AIHelpConfigManager.getInstance().setAIHelpConfig(null);
        AIHelpConfigManager.getInstance().setAIHelpInitialized(false);
        events.clear();
        AIHelpAssistPlatform.openFaq(activity, "p1", "r1", "Hero", "s1", chatCallback());
        await("chat");
        assertTrue(ELvaChatServiceSdk.shown.startsWith("faq ") && ELvaChatServiceSdk.shown.contains("showContactButtonFlag=1"));
    }

    @Test
    public void languageDeviceIdsRestartAndNavigationBar() throws Exception {
        // udid must equal DeviceUtil's value, while ndid only has to be present.
        Map<String, String> ids = sdk.getDFUniqueIDs(activity);
        assertEquals(DeviceUtil.getUdid(activity), ids.get("udid"));
        assertTrue(ids.containsKey("ndid"));

        sdk.setNavigationBarVisibility(false);
        sdk.loginBySdkView(activity);
        idle();
        View screen = (View) activity.findViewById(R.id.global_login_types).getParent();
        // The hide-navigation flag is set on the parent of the login types layout.
        assertTrue((screen.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
        // Changing the language updates the texts of the login view that is already open.
        sdk.setLanguage(activity, Locale.SIMPLIFIED_CHINESE);
        assertEquals("游客登录", loginButton("guest").getText().toString());
        assertEquals("选择登录方式", ((TextView) activity.findViewById(R.id.global_login_title)).getText().toString());
        // Visibility is turned back on before the restart check.
        sdk.setNavigationBarVisibility(true);

        // /rc uploads are counted first, so the wait below proves onRestart sent the event tracked
        // just before it.
        int uploads = server.logRequests("/rc").size();
        com.wellevia.global.core.moudle.record.LoginRecorder.getEventSink().trackNamedEvent("beforeRestart");
        sdk.onRestart(activity);
        GlobalSdkTestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return GlobalSdkTestSupport.clientEvents(server).contains("beforeRestart");
            }
        });
        assertTrue(server.logRequests("/rc").size() > uploads);
    }
}
