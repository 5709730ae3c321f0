/*
 * Robolectric tests for the calls the engine makes into the Java shell through NativeCallJava and
 * LBSDK. They cover text input, web views, activity pages, screenshots, device state, files,
 * blocking of named apps, small-package queries, exit and restart, and the renderer's guard
 * thread. Each test reaches the engine through ShellTestSupport, triggers a call and runs the main
 * looper. It then checks the views, intents or files produced, or uses awaitEngine to wait for the
 * text of the call the shell made back into the engine. Tests that change static GameContext
 * fields set them back at the end, so later tests see them unchanged.
 */
package shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.widget.EditText;

import com.brimemex.xxajh.LBSDK;
import com.brimemex.xxajh.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import shell.nebula.GameEditBoxAndImm;
import shell.nebula.MyWebView;
import shell.nebula.opengles.NebulaGameGLRenderer;

@RunWith(RobolectricTestRunner.class)
public class ShellEngineJobsTest {
    /**
     * Shared harness: setUp and tearDown frame each test, and startToEngine returns the activity
     * that the tests drive.
     */
    private final ShellTestSupport host = new ShellTestSupport();
    private BaseActivity activity;

    @Before
    public void setUp() throws Exception {
        host.setUp();
        activity = host.startToEngine();
    }

    @After
    public void tearDown() {
        host.tearDown();
    }

    /**
     * Runs the tasks already due on the main looper without moving its clock forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Requests the text box, runs the looper so it shows, and takes the newest dialog as the box.
     * It also waits until the shell has asked the engine for getOpentionText() before checking
     * that the box is showing.
     */
    private GameEditBoxAndImm showEditBox() throws Exception {
        NativeCallJava.showMyEditTextDialog();
        idle();
        GameEditBoxAndImm box = (GameEditBoxAndImm) ShadowDialog.getLatestDialog();
        host.awaitEngine("getOpentionText()");
        assertTrue(box.isShowing());
        return box;
    }

    @Test
    public void textInputHandsTheTypedTextToTheEngine() throws Exception {
        GameEditBoxAndImm box = showEditBox();
        EditText field = (EditText) box.findViewById(R.id.light_edit_text);
        field.setText("first words");
        // Done submits the text: the engine gets the typed text first, then is told the box is
        // hidden, and LastText keeps what was typed.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        host.awaitEngine("setEditTextDialogResult(first words)");
        host.awaitEngine("setEditTextShow(false)");
        assertFalse(box.isShowing());
        assertEquals("first words", GameEditBoxAndImm.LastText);

        box = showEditBox();
        ((EditText) box.findViewById(R.id.light_edit_text)).setText("by back");
        // Back also submits the box, so the text typed so far reaches the engine as the result.
        box.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.awaitEngine("setEditTextDialogResult(by back)");

        box = showEditBox();
        // Closing from the engine side hides the box without the user doing anything.
        NativeCallJava.closeKeyboard();
        idle();
        assertFalse(box.isShowing());
    }

    @Test
    public void webPagesOpenInTheBrowserTheGameViewOrTheDraggableView() throws Exception {
        // Mode 0 leaves the game and starts an ACTION_VIEW intent for the URL.
        NativeCallJava.goToUrl("https://example.com/news", 0);
        idle();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/news", browser.getDataString());

        // Mode 1 loads the page into GAME_WEB_VIEW inside the game. The engine hears webview_close
        // false when it opens and true after the close button, and then the static view and the
        // button are both gone.
        NativeCallJava.goToUrl("https://example.com/notice", 1);
        idle();
        assertEquals("https://example.com/notice", shadowOf(GameContext.GAME_WEB_VIEW).getLastLoadedUrl());
        host.awaitEngine("sendMsgToClient({\"webview_close\":false})");
        activity.findViewById(R.id.closebutton).performClick();
        host.awaitEngine("sendMsgToClient({\"webview_close\":true})");
        assertNull(GameContext.GAME_WEB_VIEW);
        assertNull(activity.findViewById(R.id.closebutton));

        NativeCallJava.GotoUrlDIY("https://example.com/live", 50, true);
        idle();
        MyWebView web = (MyWebView) activity.findViewById(R.id.gamewebviewdiy);
        assertEquals("https://example.com/live", shadowOf(web).getLastLoadedUrl());
        // The expected width is the largest 16:9 box that fits GameContext.WIDTH by HEIGHT, scaled
        // by the percent passed. For 1920 by 1080, min(120, 120) * 16 is 1920, and 50 percent of
        // that is 960.
        int width = (int) (Math.min(GameContext.WIDTH / 16, GameContext.HEIGHT / 9) * 16 * 50 / 100);
        assertEquals(width, GameContext.GAME_FREE_VIEW.getLayoutParams().width);
        // Frame 100 against the earlier 50 doubles the width. The three calls share one idle, so
        // their posted work is checked together.
        NativeCallJava.ChangeWebViewFrame(100, false);
        NativeCallJava.SetWebViewVisible(false);
        NativeCallJava.ClientCallWmWebView("task", "id", "7");
        idle();
        assertEquals(width * 2, GameContext.GAME_FREE_VIEW.getLayoutParams().width);
        assertEquals(View.GONE, GameContext.GAME_FREE_VIEW.getVisibility());
        // The three arguments reach the page as one JavaScript call, each argument quoted.
        assertEquals("ClientCallWmWebView(\"task\",\"id\",\"7\")", shadowOf(web).getLastEvaluatedJavascript());
        // Reload and close run before one idle, and together they leave no static view and no
        // layout behind.
        NativeCallJava.ReloadWebView();
        NativeCallJava.CloseWebView();
        idle();
        assertNull(GameContext.GAME_FREE_VIEW);
        assertNull(activity.findViewById(R.id.gamewebviewdiy));
    }

    @Test
    public void activityPagesGoThroughTheWebActivitySdk() throws Exception {
        // The domain and user info are set before the page opens; getUserMes below is answered
        // with exactly that user-info JSON.
        NativeCallJava.setWmWebSecurityDomains("games.example.com");
        NativeCallJava.setWmWebUserInfo("{\"role\":\"hero\"}");
        NativeCallJava.goToWmWebUrl("http://games.example.com/event.html");
        idle();
        Dialog page = ShadowDialog.getLatestDialog();
        // The page's WebView is the first child of the dialog's content view.
        android.webkit.WebView web = (android.webkit.WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://games.example.com/event.html", shadowOf(web).getLastLoadedUrl());
        // The page talks back through the JavaScript interface registered under JS_BRIDGE_NAME.
        // postMessage is called by reflection, as a page script would call it.
        Object bridge = shadowOf(web).getJavascriptInterface(com.tortatix.activity.ActivitySDK.JS_BRIDGE_NAME);
        java.lang.reflect.Method post = bridge.getClass().getMethod("postMessage", String.class);
        post.setAccessible(true);
        post.invoke(bridge, "{\"funcname\":\"getUserMes\"}");
        idle();
        assertEquals("onActivitySDKResult({\"funcname\":\"getUserMes\",\"result\":{\"role\":\"hero\"}})",
                shadowOf(web).getLastEvaluatedJavascript());
        // A custom message reaches the engine as syncWmWebCustomEvent with its type and data.
        post.invoke(bridge, "{\"funcname\":\"custom\",\"type\":\"sign\",\"data\":\"day3\"}");
        idle();
        host.awaitEngine("syncWmWebCustomEvent(sign, day3)");

        // Destroying the SDK dismisses the page's dialog.
        shell.thirdpart.PWRDWebActivitySDK.destroy();
        idle();
        assertFalse(page.isShowing());
    }

    @Test
    public void screenshotsAreCroppedOrPaddedToSixteenByNine() throws Exception {
        // The shot is read from a drawn frame, so drawFrame follows the request. The engine then
        // gets the path, an empty second argument and the name.
        NativeCallJava.screenShot("shot.png");
        ShellTestSupport.drawFrame();
        String dir = GameContext.PATH_APP_INSIDE + "localdata/";
        host.awaitEngine("screenShotEnd(" + dir + "shot.png, , shot.png)");
        android.graphics.BitmapFactory.Options size = new android.graphics.BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(dir + "shot.png", size);
        assertEquals((int) GameContext.WIDTH, size.outWidth);
        // The saved shot is as wide as GameContext.WIDTH and 9/16 of that high, within 1 pixel; a
        // width of 1920 gives 1080.
        assertEquals((int) (GameContext.WIDTH * 9 / 16), size.outHeight, 1);

        NativeCallJava.screenShotAndShare("share.png");
        ShellTestSupport.drawFrame();
        host.awaitEngine("sendLuaUserScreenShoot(" + dir + "share.png, , share.png)");
        android.graphics.BitmapFactory.decodeFile(dir + "share.png", size);
        // The shared shot is scaled to the fixed rectangle size, and the unscaled shot is kept as
        // original_share.png.
        assertEquals(GameContext.IMG_RECTANGLE_W, size.outWidth);
        assertEquals(GameContext.IMG_RECTANGLE_H, size.outHeight);
        assertTrue(new File(dir + "original_share.png").exists());
    }

    @Test
    public void deviceStateReachesTheEngine() throws Exception {
        // Both calls post their work, hence the idle before the checks; the vibration lasts 500
        // ms.
        NativeCallJava.copyToPasteBoard("invite code 42");
        NativeCallJava.gameVibration();
        idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite code 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(500, shadowOf((android.os.Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // getConnectedState reads the active network: Wi-Fi gives 1, mobile gives 2 and none gives
        // 0.
        assertEquals(1, NativeCallJava.getConnectedState());
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(2, NativeCallJava.getConnectedState());
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(0, NativeCallJava.getConnectedState());

        // The level is taken from the level extra of the battery broadcast, which is delivered by
        // the idle.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 42));
        idle();
        assertEquals(42, NativeCallJava.getBatteryLevel());

        // With GUARD_STATUS_ON_RESUME set, getCPUTickCount returns 1000. The flag is cleared
        // afterwards so later tests do not see it.
        GameContext.GUARD_STATUS_ON_RESUME = true;
        assertEquals(1000, NativeCallJava.getCPUTickCount());
        GameContext.GUARD_STATUS_ON_RESUME = false;
    }

    @Test
    public void filesAreUnzippedCopiedAndTheMediaStateKept() throws Exception {
        // A zip in external storage with one entry, base/Media1.pak.
        File zip = new File(GameContext.PATH_EXTERNAL_STORAGE, "update.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("base/Media1.pak"));
        out.write("media".getBytes("UTF-8"));
        out.close();
        // No pak MD5 is stored yet, so a download is still needed; unzipping alone does not change
        // that.
        assertTrue(NativeCallJava.checkPreNeedDownload());
        assertTrue(NativeCallJava.unZipFolder(zip.getPath(), GameContext.PATH_APP_INSIDE));
        // A missing zip makes unZipFolder return false rather than throw.
        assertFalse(NativeCallJava.unZipFolder(zip.getPath() + ".missing", GameContext.PATH_APP_INSIDE));
        assertTrue(NativeCallJava.checkPreNeedDownload());
        NativeCallJava.setMedia1PakMD5("abc");
        NativeCallJava.setMedia2PakMD5("def");
        // Once both MD5 values are stored, the check returns false. The second value is kept in
        // SHELL_SP under media2Md5.
        assertFalse(NativeCallJava.checkPreNeedDownload());
        assertEquals("def", GameContext.SHELL_SP.getString("media2Md5", ""));

        assertTrue(NativeCallJava.copyFile(GameContext.PATH_APP_INSIDE + "base/Media1.pak", GameContext.PATH_APP_INSIDE + "copy/Media1.pak"));
        // copyFile returns false when the source file does not exist.
        assertFalse(NativeCallJava.copyFile(GameContext.PATH_APP_INSIDE + "none.pak", GameContext.PATH_APP_INSIDE + "copy/none.pak"));

        // With MediaWeek.pak deleted first, clearWeekPak writes a new one that holds the single
        // line MediaWeek.
        new File(GameContext.PATH_APP_INSIDE + "MediaWeek.pak").delete();
        assertTrue(NativeCallJava.clearWeekPak());
        assertEquals("MediaWeek\n", new String(java.nio.file.Files.readAllBytes(new File(GameContext.PATH_APP_INSIDE + "MediaWeek.pak").toPath()), "UTF-8"));

        File debug = new File(android.os.Environment.getExternalStorageDirectory(), "xiaoaodebug/log.txt");
        debug.getParentFile().mkdirs();
        debug.createNewFile();
        // The whole debug folder is removed, not just the file inside it.
        NativeCallJava.DelAndroidDebugFiles();
        assertFalse(debug.getParentFile().exists());
    }

    @Test
    public void aNamedCheatAppBlocksTheGame() throws Exception {
        // A list that names an app which is not installed shows no dialog.
        NativeCallJava.setPluginAppName("[\"com.cheat.clicker\"]");
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        PackageInfo cheat = new PackageInfo();
        cheat.packageName = "com.cheat.clicker";
        cheat.applicationInfo = new android.content.pm.ApplicationInfo();
        cheat.applicationInfo.packageName = cheat.packageName;
        // Once the package is installed, even an empty list brings up the warning. So the names
        // from the earlier call are kept in SCRIPT_APP_NAMES and checked again.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(cheat);
        NativeCallJava.setPluginAppName("[]");
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.dialog_title_robot_script_error), shadowOf(dialog).getTitle());
        // Confirming the warning finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        // The static list is cleared so the name does not block later tests.
        GameContext.SCRIPT_APP_NAMES.clear();
    }

    @Test
    public void smallPackageQueriesAnswerForTheFullPackage() throws Exception {
        // On the full package, IsSmallPagckage is false, IsDownloadFinished stays false and both
        // sizes read "0".
        assertFalse(LBSDK.IsSmallPagckage());
        // The first call posts work; after the idle, a second call still answers false.
        LBSDK.IsDownloadFinished();
        idle();
        assertFalse(LBSDK.IsDownloadFinished());
        assertEquals("0", LBSDK.GetTotalSize());
        assertEquals("0", LBSDK.GetCurrentDlSize());
        // An empty path is returned while the resource is not in the cache. Once the file exists
        // under GetResCachePath, that path is returned.
        assertEquals("", LBSDK.getLebianResCachePath("res.pak"));
        File cached = new File(LBSDK.GetResCachePath(), "res.pak");
        cached.getParentFile().mkdirs();
        cached.createNewFile();
        assertEquals(LBSDK.GetResCachePath(), LBSDK.getLebianResCachePath("res.pak"));
        // Asking for the full resources is answered to the engine with common message 10001 and 0.
        LBSDK.DownLoadFullRes();
        host.awaitEngine("sendCommonMsgToClient(10001, 0)");
    }

    @Test
    public void exitRestartAndTheEngineQueriesAnsweredHere() throws Exception {
        // Codes checked here: 6 gives -1; 11 gives 0, or 9999 while LEBIAN_PLATFORM is set; 9000
        // gives 7; 9001 and 9002 give 1; 21 gives 0 and, after the idle, removes the welcome
        // layout and its progress text.
        assertEquals(-1, NativeCallJava.commonInterfaceFun(6, ""));
        assertEquals(0, NativeCallJava.commonInterfaceFun(11, ""));
        GameContext.LEBIAN_PLATFORM = true;
        assertEquals(9999, NativeCallJava.commonInterfaceFun(11, ""));
        GameContext.LEBIAN_PLATFORM = false;
        assertEquals(7, NativeCallJava.commonInterfaceFun(9000, ""));
        assertEquals(1, NativeCallJava.commonInterfaceFun(9001, ""));
        assertEquals(1, NativeCallJava.commonInterfaceFun(9002, ""));
        assertEquals(0, NativeCallJava.commonInterfaceFun(21, ""));
        idle();
        assertNull(GameContext.GAME_WELCOME_LAYOUT);
        assertNull(activity.findViewById(R.id.progress_text));

        // UpdateBigRes and DownLoadFileThreadFun each report a start and then a finish to the
        // engine, and both finishes carry 0.
        NativeCallJava.UpdateBigRes(3);
        host.awaitEngine("UpdateOthersRes(" + GameContext.PATH_APP_INSIDE + "base/, 3)");
        host.awaitEngine("OthersResDownloadOver(0)");
        NativeCallJava.DownLoadFileThreadFun("list.xml", "http://127.0.0.1:18173/files/", 2);
        host.awaitEngine("UpdateDownLoadFileThreadFun(list.xml, http://127.0.0.1:18173/files/, 2)");
        host.awaitEngine("UpdateFileThreadDownLoadOver(0, http://127.0.0.1:18173/files/, 2)");

        // exitGame starts MainActivity and finishes this activity. Below, systemKeycodeBace on a
        // second activity only finishes it and starts nothing.
        NativeCallJava.exitGame();
        idle();
        assertEquals("com.brimemex.xxajh.MainActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        BaseActivity second = host.startToEngine();
        NativeCallJava.systemKeycodeBace();
        idle();
        assertTrue(second.isFinishing());
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void webPagesLoadNoPlainContentInSecurePagesAndABackedOutConfirmAnswersCancel() throws Exception {
        // The draggable view never lets an https page load plain-http content.
        NativeCallJava.GotoUrlDIY("https://example.com/live", 50, true);
        idle();
        MyWebView free = (MyWebView) activity.findViewById(R.id.gamewebviewdiy);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, free.getSettings().getMixedContentMode());

        NativeCallJava.goToUrl("https://example.com/notice", 1);
        idle();
        // Built with no receiver; the shadow records whether it was cancelled.
        JsResult result = new JsResult(null);
        shadowOf(GameContext.GAME_WEB_VIEW).getWebChromeClient()
                .onJsConfirm(GameContext.GAME_WEB_VIEW, "https://example.com/notice", "Leave?", result);
        // Backing out of the confirm dialog must cancel the result, so the page's confirm answers
        // false.
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        idle();
        assertTrue(shadowOf(result).wasCancelled());
    }

    @Test
    public void aSurfaceMadeAgainKeepsOneIntervalGuard() throws Exception {
        // Creating the surface twice must leave just one guard thread. After 100 ms of real time,
        // each thread whose stack holds a frame from a nested class of the renderer is counted.
        NebulaGameGLRenderer renderer = new NebulaGameGLRenderer();
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceCreated(null, null);
        Thread.sleep(100);
        int guards = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                // The "$" suffix matches nested and anonymous classes of the renderer. The break
                // keeps a thread from being counted more than once.
                if (frame.getClassName().startsWith(NebulaGameGLRenderer.class.getName() + "$")) {
                    guards++;
                    break;
                }
            }
        }
        assertEquals(1, guards);
    }
}
