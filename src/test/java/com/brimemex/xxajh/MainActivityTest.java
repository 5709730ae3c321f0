/*
 * Robolectric tests that drive MainActivity through the calls the game engine makes into Java,
 * then check what comes back: engine callbacks, SDK state, client events on the stub server,
 * intents, dialogs and toasts. Each test starts from setUp, which launches the stub servers with
 * loginTypes [0] and brings the activity up to the engine. The helpers sent, login and idle all
 * wait on the main looper. login is the shared precondition for every test that needs a signed-in
 * account.
 */
package com.brimemex.xxajh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.LinearLayout;

import com.wellevia.global.ad.AdSdk;
import com.wellevia.global.core.GlobalSdkTestSupport;
import com.wellevia.global.core.config.AIHelpConfigManager;
import com.wellevia.global.core.utils.DeviceUtil;
import com.wellevia.global.core.utils.LanguageUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import shell.BaseActivity;
import shell.GameContext;
import shell.NativeCallJava;
import shell.ShellTestSupport;
import shell.nebula.opengles.NebulaGameGLRenderer;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final ShellTestSupport host = new ShellTestSupport();
    private StubServer server;
    private BaseActivity activity;

    @Before
    public void setUp() throws Exception {
        server = GlobalSdkTestSupport.startServers("{\"loginTypes\":[0]}");
        host.setUp();
        activity = host.startToEngine(MainActivity.class);
    }

    @After
    public void tearDown() throws Exception {
        host.tearDown();
        GlobalSdkTestSupport.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls until every named event appears in what the client has sent to the server; order and
     * repeats are not checked, and with no names it passes at once.
     */
    private void sent(final String... events) throws Exception {
        GlobalSdkTestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                String sent = GlobalSdkTestSupport.clientEvents(server);
                for (String event : events) {
                    // Matching the name inside quotes stops a prefix from passing, so roleLogin
                    // does not match inside "roleLoginError".
                    if (!sent.contains("\"" + event + "\"")) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    /**
     * Guest login through the SDK login panel: opens the panel from the engine side, waits for it
     * to appear, presses the button tagged guest, then waits for the engine's setDeviceMsg({})
     * callback.
     */
    private void login() throws Exception {
        NativeCallJava.popupLogin(0);
        GlobalSdkTestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.global_login_types) != null;
            }
        });
        ((Button) ((LinearLayout) activity.findViewById(R.id.global_login_types)).findViewWithTag("guest")).performClick();
        host.awaitEngine("setDeviceMsg({})");
    }

    @Test
    public void startRunsTheShellAndTheSdkToTheEngine() throws Exception {
        assertTrue(host.engineOutput().contains("engine: engineInitNew("));
        assertTrue(GameContext.SDK instanceof OneSDK);
        assertTrue(GameContext.SDK_INIT_SUCCESS);
        assertEquals("intera", GameContext.CHANNEL_BI_KEY);
        assertEquals("android", GameContext.CHANNEL_SUB);
        // The language is polled rather than asserted once, giving the main looper time to reach
        // zh-CN.
        GlobalSdkTestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "zh-CN".equals(LanguageUtil.getLanguage(activity));
            }
        });
    }

    @Test
    public void loginHandsTheAccountToTheEngineAndSwitchingTellsIt() throws Exception {
        login();
        // The account JSON is checked from the setAccountString call onward, so its fields must
        // match the SDK uid, the device udid and the channel key intera.
        String account = host.engineOutput().substring(host.engineOutput().indexOf("engine: setAccountString("));
        String uid = AIHelpConfigManager.getInstance().getUserInfo().getUid();
        assertTrue(account.contains("\"userId\":\"" + uid + "\""));
        assertTrue(account.contains("\"mac\":\"" + DeviceUtil.getUdid(activity) + "\""));
        assertTrue(account.contains("\"pfSub\":\"intera\""));
        assertTrue(GameContext.USER_LOGIN);

        NativeCallJava.backToLogin();
        host.awaitEngine("accountChange()");
        // Going back to login signs the user out but leaves the game-level login flag set.
        assertTrue(GameContext.GAME_LOGIN && !GameContext.USER_LOGIN);

        // Banning the device on the stub server is what makes the second guest login fail.
        server.bannedDevices.add(DeviceUtil.getUdid(activity));
        NativeCallJava.popupLogin(0);
        GlobalSdkTestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.global_login_types) != null;
            }
        });
        ((Button) ((LinearLayout) activity.findViewById(R.id.global_login_types)).findViewWithTag("guest")).performClick();
        sent("SDKLoginStart", "SDKLoginSuccess", "SDKLoginFail");
    }

    @Test
    public void payRoleAndGameEventsReachTheStoreTheLogServerAndTheAdNetwork() throws Exception {
        login();
        // The purchase is expected to stop at the store stub with an unpaid result, which shows
        // only in the GWSdkPlatform log.
        NativeCallJava.gamePay("gem_60", "Gems", 1, "order-9", 600);
        idle();
        GlobalSdkTestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !ShadowLog.getLogsForTag("GWSdkPlatform").isEmpty()
                        && ShadowLog.getLogsForTag("GWSdkPlatform").toString().contains("pay gem_60: unpaid");
            }
        });

        String extra = "{\"goldLeft\":\"10\",\"ip\":\"10.0.0.1\",\"port\":\"8080\"}";
        // Types 1 to 4 for one role must together yield roleCreate, roleLogin, roleLevelUp and
        // roleLogout.
        for (int type = 1; type <= 4; type++) {
            NativeCallJava.submitUserInfo(type, "r1", "Hero", "s1", "Server 1", 12, 3, "", extra);
        }
        // Engine event names are not forwarded verbatim: gameResReqBegin is expected as
        // gameResReq, gameGetServerListError as gameGetServerList, and tutorialComplete as
        // Toturial_complete.
        NativeCallJava.analysisEvent("gameResReqBegin", "{\"url\":\"http://res\"}");
        NativeCallJava.analysisEvent("gameGetServerListError", "{\"url\":\"http://list\",\"code\":5}");
        NativeCallJava.analysisEvent("tutorialComplete", "{\"step\":3}");
        NativeCallJava.analysisEvent("roleLoginError", "{\"roleid\":\"r1\",\"level\":12}");
        NativeCallJava.analysisEvent("openShop", "");
        NativeCallJava.analysisEventAD("af_purchase", "{\"value\":1}");
        sent("roleCreate", "roleLogin", "roleLevelUp", "roleLogout", "gameResReq", "gameGetServerList",
                "Toturial_complete", "roleLoginError", "openShop");
        // Role events also reach the ad network, alongside the explicit analysisEventAD call.
        String ads = AdSdk.getInstance().events.toString();
        assertTrue(ads.contains("roleCreate {") && ads.contains("roleLogin {") && ads.contains("af_purchase {"));
    }

    @Test
    public void shareUserCentreAndSupportChat() throws Exception {
        NativeCallJava.screenShotAndShare("share.png");
        ShellTestSupport.drawFrame();
        // The screenshot is written under localDataDelpath with the given name, and the engine is
        // told its full path.
        File picture = new File(BaseActivity.localDataDelpath(), "share.png");
        host.awaitEngine("sendLuaUserScreenShoot(" + picture.getPath());
        String json = "{\"title\":\"t\",\"content\":\"c\",\"link\":\"https://example.com/e\",\"picUrl\":\"\"}";
        NativeCallJava.shareByType(3, picture.getPath(), json);
        idle();
        // The started intent wraps the share intent as EXTRA_INTENT; for type 3 with a picture,
        // its stream is a file-provider URI that serves the same bytes as the file.
        Intent sent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri shared = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.brimemex.swordsman.globalSDK.fileProvider/files/localdata/share.png", shared.toString());
        assertTrue(Arrays.equals(Files.readAllBytes(picture.toPath()),
                activity.getContentResolver().openInputStream(shared).readAllBytes()));
        assertEquals(activity.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
        host.awaitEngine("sendLuaShareResult(1, 3)");
        // Type 11 with no local file and a picUrl shares the link as EXTRA_TEXT.
        NativeCallJava.shareByType(11, "", json.replace("\"picUrl\":\"\"", "\"picUrl\":\"https://example.com/p.png\""));
        idle();
        sent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://example.com/e", sent.getStringExtra(Intent.EXTRA_TEXT));
        // Type 7 with the same arguments fails, giving a share_failed toast and a result of 0 for
        // type 7.
        NativeCallJava.shareByType(7, picture.getPath(), json);
        idle();
        assertEquals(activity.getString(R.string.share_failed), ShadowToast.getTextOfLatestToast());
        host.awaitEngine("sendLuaShareResult(0, 7)");

        login();
        // Interface 9 shows the user centre as a dialog whose message is the signed-in uid.
        NativeCallJava.commonInterfaceFun(9, "{\"roleID\":\"r1\"}");
        idle();
        AlertDialog centre = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(AIHelpConfigManager.getInstance().getUserInfo().getUid(), shadowOf(centre).getMessage().toString());
        // Interface 10 opens support chat, which here ends in a toast saying that support is not
        // configured.
        NativeCallJava.commonInterfaceFun(10, "{\"roleID\":\"r1\",\"roleName\":\"Hero\",\"serverID\":\"s1\"}");
        idle();
        idle();
        assertEquals("客服未配置。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backKeyLifecycleFrameRateAndPassportPages() throws Exception {
        // Once the engine is up, back goes to the engine as keycodeBack() rather than closing the
        // activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        host.awaitEngine("keycodeBack()");

        int uploads = server.logRequests("/rc").size();
        NativeCallJava.analysisEvent("beforeRestart", "");
        // After a full stop and restart, the beforeRestart event must have reached the server, and
        // the count of /rc log requests must have grown.
        host.controller.pause().stop().restart().start().resume();
        GlobalSdkTestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return GlobalSdkTestSupport.clientEvents(server).contains("beforeRestart");
            }
        });
        assertTrue(server.logRequests("/rc").size() > uploads);

        NativeCallJava.limitframe(30, 0.5f);
        idle();
        // The interval is in nanoseconds: 1,000,000,000 / 30 = 33,333,333 after truncation.
        assertEquals(33333333L, NebulaGameGLRenderer.sAnimationInterval);
        assertEquals(0.5f, NativeCallJava.Getbright(), 0);
        assertEquals(30, GameContext.FPS);
        NebulaGameGLRenderer.sAnimationInterval = 33333333L;

        login();
        NativeCallJava.goToUrl("https://example.com/passport-login", 2);
        idle();
        assertTrue(GameContext.GAME_WEB_VIEW != null);
        android.webkit.WebViewClient client = shadowOf(GameContext.GAME_WEB_VIEW).getWebViewClient();
        // The callback URL is mapped into the engine message: userid becomes userId, code becomes
        // token, state is kept, and laohuUserId is the SDK uid; the web view is then cleared.
        client.shouldOverrideUrlLoading(GameContext.GAME_WEB_VIEW, "http://passport.example/cb?state=s1&code=c2&userid=u3");
        host.awaitEngine("sendCommonMsgToClient(2, {\"userId\":\"u3\",\"laohuUserId\":\""
                + AIHelpConfigManager.getInstance().getUserInfo().getUid() + "\",\"state\":\"s1\",\"token\":\"c2\"})");
        assertTrue(GameContext.GAME_WEB_VIEW == null);
    }

    @Test
    public void backBeforeTheEngineExitsTheGame() throws Exception {
        // Replaces the started fixture with one stopped before engine init, so back must finish
        // the activity instead of reaching the engine.
        host.tearDown();
        host.setUp();
        host.grantStartPermissions();
        GameContext.GAME_ENGINE_INIT_COMPLETED = false;
        BaseActivity starting = host.start(MainActivity.class);
        starting.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(starting.isFinishing());
    }
}
