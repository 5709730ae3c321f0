/*
 * Adapts the game shell's ChannelSDK hooks to the GlobalSDKUIPlatform and GlobalSDKGamePlatform
 * singletons, forwarding login, logout, payment, sharing, role tracking and Activity lifecycle
 * calls. init registers the init, login and logout callbacks once; login() then only opens the SDK
 * login view, and a successful login comes back through the callback into goLogin, which builds a
 * JSON account string and hands it to the engine. Most SDK callbacks hop onto the GL thread
 * through GameContext.GAME_VIEW.runOnGLThread before touching ChannelSDK statics. The GameContext
 * flags GAME_LOGIN and USER_LOGIN are flipped here to tell the shell whether it is on the login
 * screen. Role and server data cached by submitUserInfo in static fields serve as fallbacks for
 * commonInterfaceFun.
 */
package com.brimemex.xxajh;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wellevia.global.core.GlobalSDKGamePlatform;
import com.wellevia.global.core.GlobalSDKUIPlatform;
import com.wellevia.global.core.IGlobalSdkAPICallback;
import com.wellevia.global.share.factory.ShareObj;

import java.io.File;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import shell.GameContext;
import shell.NativeCallJava;
import shell.nebula.opengles.NebulaGameGLSurfaceView;
import shell.support.AppUtil;
import shell.thirdpart.ChannelSDK;

public class OneSDK extends ChannelSDK{
    public static String TAG = OneSDK.class.getSimpleName();
    private static final String SIMULATOR_CPS_ID1 = "1317";
    private static final String SIMULATOR_CPS_ID2 = "9";
    /**
     * Sent unchanged as the "os" value of the login JSON built in goLogin.
     */
    private int os = 2;
    private String cpsId = "";
    private static final String TAPTAP_CPSID = "410";
    /**
     * Static role and server cache written only by submitUserInfo and read by commonInterfaceFun
     * when its JSON lacks a key; until the first submit the fallbacks are empty strings and zero.
     */
    private static String SERVER_ID = "";
    private static String SERVER_NAME = "";
    private static String ROLE_NAME = "";
    private static String ROLE_ID = "";
    private static int ROLE_LEVEL = 0;
    private static int VIP_LEVEL = 0;

    @Override
    public void init(final Activity context, Bundle savedInstanceState) {
        setFloatViewShow(false);
        GameContext.LEBIAN_PLATFORM = true;
        GlobalSDKUIPlatform.getInstance().setNavigationBarVisibility(true);
        //初始化sdk
        GlobalSDKUIPlatform.getInstance().initSdk(GameContext.CONTEXT, new IGlobalSdkAPICallback.IInitCallback() {
            @Override
            public void finish() {
                Log.d(TAG, "onInitSucceed");
                setFloatViewShow(false);
                // Both flags are set so the shell sees a definite success state even if a failure
                // flag was set earlier.
                GameContext.SDK_INIT_SUCCESS = true;
                GameContext.SDK_INIT_FAIL = false;

                //初始化之后调用setLanguage去设置语言
                GameContext.GAME_VIEW.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        GlobalSDKUIPlatform.getInstance().setLanguage(context, Locale.SIMPLIFIED_CHINESE);
                    }
                });
            }
        }, new IGlobalSdkAPICallback.ILoginCallback() {
            @Override
            public void onLoginSuccess(String userId, String token, String timestamp) {
                Log.d(TAG, "onLoginSucceed");
                NativeCallJava.analysisEvent("SDKLoginSuccess", "");
                // goLogin runs on the GL thread; the timestamp argument is not passed along.
                GameContext.GAME_VIEW.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        goLogin(userId,token);
                    }
                });
            }
            @Override
            public void onLoginFail(int resultCode, String errorMessage, String errorIpInfo) {
                Log.d(TAG, "onLoginFailed");
                NativeCallJava.analysisEvent("SDKLoginFail", "");
            }

            @Override
            public void onDisagreePrivacy() { }

            @Override
            public void onLoginCancel() { }

        }, new IGlobalSdkAPICallback.ILogoutCallback() {
            @Override
            public void onLogoutSuccess(String desc) {
                Log.d(TAG, "onLogoutSucceed");
                //退出登陆成功回调。接收到此回调后，表示用户处于未登录状态，您有必要进行游戏帐号的切换操作。
                //在游戏中，一般退出后会切换到登录页面，这里您需要设置变量GAME_LOGIN为true,同时USER_LOGIN为false。
                GameContext.GAME_LOGIN = true;
                GameContext.USER_LOGIN = false;
                GameContext.GAME_VIEW.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        ChannelSDK.accountChange();
                    }
                });
            }

            @Override
            public void onLogoutFail(int resultCode, String errMsg) {
                Log.d(TAG, "onLogoutFailed");
                //退出登陆失败回调。玩家切换帐号失败，游戏状态无法切换。
                //接收到此回调后需要游戏方进行游戏状态切换（变量GAME_LOGIN为true，变量USER_LOGIN为false）
                GameContext.GAME_LOGIN = true;
                GameContext.USER_LOGIN = false;
            }
        });
        // CHANNEL_BI_KEY is read back by goLogin as "pfSub" and CHANNEL_SUB as "pl" in the login
        // JSON.
        GameContext.CHANNEL_BI_KEY = "intera";
        GameContext.CHANNEL_SUB = "android";
    }
    @Override
    public void login(Activity context, int login_type){
        NativeCallJava.analysisEvent("SDKLoginStart", "");
        // Marks the user as logged out before the SDK view opens; the outcome arrives later in the
        // ILoginCallback registered in init.
        GameContext.GAME_LOGIN = true;
        GameContext.USER_LOGIN = false;
        GlobalSDKUIPlatform.getInstance().loginBySdkView(GameContext.CONTEXT);
    }

    /**
     * Switches the flags to logged in, collects device ids and sends the account JSON to the
     * engine after a delay.
     */
    private void goLogin(String userId,String token){
        GameContext.GAME_LOGIN = false;
        GameContext.USER_LOGIN = true;
        // The "udid" device id is fetched from the SDK only while NEW_DEVICE_ID still holds the
        // empty literal, so it is looked up once and reused on later logins.
        if (GameContext.NEW_DEVICE_ID == "") {
            Map<?, ?> mapIDs = GlobalSDKUIPlatform.getInstance().getDFUniqueIDs(GameContext.CONTEXT);
            GameContext.NEW_DEVICE_ID = (String) mapIDs.get("udid");
        }

        String pfSub = GameContext.CHANNEL_BI_KEY;
        // The "ndid" id, unlike "udid", is looked up again on every login.
        Map<?, ?> mapIDs1 = GlobalSDKUIPlatform.getInstance().getDFUniqueIDs(GameContext.CONTEXT);
        String deviceToken = (String) mapIDs1.get("ndid");

        // Example result:
        // {"pf":"inter","os":2,"userId":"u1","token":"t1","pfSub":"intera","mac":<udid>,"deviceToken":<ndid>,"model":<Build.MODEL>,"pl":"android","civicType":<CIVIC_TYPE>}.
        JSONObject param = new JSONObject();
        try {
            param.put("pf", "inter");
            param.put("os", os);
            param.put("userId", userId);
            param.put("token", token);
            param.put("pfSub", pfSub);
            param.put("mac", GameContext.NEW_DEVICE_ID);
            param.put("deviceToken", deviceToken);
            param.put("model", Build.MODEL);
            param.put("pl", GameContext.CHANNEL_SUB);
            param.put("civicType", GameContext.CIVIC_TYPE);
            // The string is built once here and captured by the delayed runnable, so later changes
            // to GameContext fields do not alter what the engine receives.
            String loginInfos = param.toString();

            // Two hops: HANDLER waits 800 ms, then the work is handed to the GL thread, where the
            // engine calls are made.
            GameContext.HANDLER.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.e(TAG, "loginInfos length=" + loginInfos.length());
                        Log.e(TAG, "loginInfos length=" + loginInfos.length());
                        GameContext.GAME_VIEW.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                // The account string goes first, then an empty JSON object as the
                                // device message.
                                ChannelSDK.setAccountString(loginInfos);
                                ChannelSDK.setDeviceMsg("{}");
                            }
                        });
                    }catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            }, 800);
        } catch (JSONException e1) {
            Log.e(TAG, e1.getMessage());
        }
    }

    @Override
    public void logout(Activity context){
        //登出
        GlobalSDKUIPlatform.getInstance().uiSwitchAccount(context);
    }
    @Override
    public void pay(Activity context, String productId , String productName, int ProductCount, String orderId, int totalPrice){
        // The price goes to the SDK as the decimal text of totalPrice, e.g. 600 becomes "600".
        String price = totalPrice+"";
        // getIsSubmittal picks which of the two payment callback URLs the SDK is given.
        String callbackUrl = getIsSubmittal()
                ? "http://review.pay.example:8081/platform/pay/inter"
                : "http://platform.pay.example:8081/platform/pay/inter";

        // Only onPaySuccess does anything, and it just logs; cancel and failure are silent, so the
        // game gets no pay result from this method.
        GlobalSDKUIPlatform.getInstance().gameAddCash(context,productId, productId, orderId, price, callbackUrl,"",
                new IGlobalSdkAPICallback.IPayCallback() {
                    @Override
                    public void onPayCancel() {

                    }

                    @Override
                    public void onPaySuccess() {
                        GameContext.GAME_VIEW.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "pay success");
                            }
                        });
                    }

                    @Override
                    public void onPayFail(int state, String msg) {

                    }
                });
    }

    public void setFloatViewShow(boolean isShow) {
        GameContext.HANDLER.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public boolean onKeyDown(final Activity activity, int keyCode, KeyEvent event) {
        // Only the first press of the back key is handled; held-key repeats are ignored. Before
        // the engine has finished initialising, back exits the game; afterwards it is passed to
        // native code on the UI thread.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (GameContext.GAME_ENGINE_INIT_COMPLETED) {
                GameContext.CONTEXT.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NativeCallJava.keycodeBack();
                    }
                });
            } else {
                AppUtil.exitGame();
            }
        }
        // Returns true for every key, so the Activity treats all key-down events as consumed.
        return true;
    }
    @Override
    public void onPause(Activity context) {
        // The lifecycle hooks below forward to the SDK singleton; onStart, onStop and
        // onConfigurationChanged forward nothing.
        GlobalSDKUIPlatform.getInstance().onPause(context);
    }
    @Override
    public void onResume(Activity context) {
        GlobalSDKUIPlatform.getInstance().onResume(context);
    }
    @Override
    public void onCreate(Activity context) {
        // The SDK receives the intent of the shell's own Activity in GameContext.CONTEXT, not an
        // intent taken from the context argument.
        GlobalSDKUIPlatform.getInstance().onCreate(context, GameContext.CONTEXT.getIntent());
    }
    @Override
    public void onRestart(Activity context) {
        GlobalSDKUIPlatform.getInstance().onRestart(context);
    }
    @Override
    public void onStart(Activity context) {
    }
    @Override
    public void onStop(Activity context) {
    }
    @Override
    public void onDestroy(Activity context) {
         GlobalSDKUIPlatform.getInstance().onDestroy(context);
    }
    @Override
    public void onConfigurationChanged(Activity context, Configuration newConfig) {
    }
    @Override
    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
        GlobalSDKUIPlatform.getInstance().onActivityResult(context, requestCode, resultCode, data);
    }
    @Override
    public void onNewIntent(Activity context,Intent data){
        GlobalSDKUIPlatform.getInstance().onNewIntent(context, data);
    }
    @Override
    public void setChannelFps(int fps)
    {
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onBackPressed() {
    }
    @Override
    public void onAttachedToWindow() {
    }
    @Override
    public void onDetachedFromWindow() {
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public boolean forceUpdate()
    {
        return false;
    }

    public String getChannelId(Activity context)
    {
        return null;
    }
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        return true;
    }

    @Override
    public String getUserId() {
        // Queries the SDK's user info and returns its uid; the empty string is returned only when
        // the first condition is false.
        if ((GlobalSDKUIPlatform.getInstance().getUserInfo(GameContext.CONTEXT)).toString() != null) {
            return (GlobalSDKUIPlatform.getInstance().getUserInfo(GameContext.CONTEXT)).getUid();
        }
        return "";
    }
    @Override
    public void submitUserInfo(Activity context, int type, String roleid, String rolename, String serverid, String serverName, int roleLevel, int vipLevel, String bpath, String extraInfo) {
        // Malformed extraInfo falls back to an empty object, so the lookups below throw and leave
        // all three values as "".
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(extraInfo);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = new JSONObject();
        }
        String goldLeft = "";
        String serverIp = "";
        String serverPort = "";
        // getString throws at the first missing key, so any later keys keep "" too: if "goldLeft"
        // is absent, "ip" and "port" stay "" even when present.
        try {
            goldLeft = jsonObject.getString("goldLeft");
            serverIp = jsonObject.getString("ip");
            serverPort = jsonObject.getString("port");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Cached so that commonInterfaceFun can fall back to the last submitted role and server.
        ROLE_NAME = rolename;
        ROLE_ID = roleid;
        ROLE_LEVEL = roleLevel;
        VIP_LEVEL = vipLevel;
        SERVER_ID = serverid;
        SERVER_NAME = serverName;

        // The same text is parsed a second time with Gson; if it is not a JSON object, the empty
        // JsonObject stays, so ip and port become "".
        JsonParser jsonParser = new JsonParser();
        JsonElement element = jsonParser.parse(extraInfo);
        JsonObject object = new JsonObject();
        if (element.isJsonObject()) {
            object = element.getAsJsonObject();
        }
        // get returns null for an absent key, giving ""; a numeric value is turned into text, e.g.
        // 8080 becomes "8080".
        String ip = object.get("ip") == null ? "" : object.get("ip").getAsString();
        String port = object.get("port") == null ? "" : object.get("port").getAsString();

        // vipLevel goes in ahead of roleLevel; types other than 1 to 4
        // send no event. Only create and login events carry ip and port.
        switch (type) {
            /*
             * 创建角色
             **/
            case 1:
                GlobalSDKGamePlatform.getInstance().trackEventRoleCreate(GameContext.CONTEXT, roleid, serverid, String.valueOf(vipLevel), String.valueOf(roleLevel), ip, port);
                break;

            /*
             * 登陆角色
             **/
            case 2:
                GlobalSDKGamePlatform.getInstance().trackEventRoleLogin(GameContext.CONTEXT, roleid, serverid, String.valueOf(vipLevel), String.valueOf(roleLevel), ip, port);
                break;

            /*
             * 角色升级
             **/
            case 3:
                GlobalSDKGamePlatform.getInstance().trackEventRoleUpdate(GameContext.CONTEXT, roleid, serverid, String.valueOf(vipLevel), String.valueOf(roleLevel));
                break;

            /*
             * 登出角色
             **/
            case 4:
                GlobalSDKGamePlatform.getInstance().trackEventRoleLogout(GameContext.CONTEXT, roleid, serverid, String.valueOf(vipLevel), String.valueOf(roleLevel));
                break;
        }
    }

    @Override
    public void shareByType(int type, String imagepath, String shareInfo) {
        String appName = AppUtil.getAppName(GameContext.CONTEXT);
        JsonParser jsonParser = new JsonParser();
        // shareInfo must be a JSON object; the four keys title, content, link and picUrl are each
        // read with getAsString.
        JsonElement element = jsonParser.parse(shareInfo);
        JsonObject object = element.getAsJsonObject();

        String title = object.get("title").getAsString();
        String content = object.get("content").getAsString();
        String link = object.get("link").getAsString();
        String picUrl = object.get("picUrl").getAsString();
        // A non-empty picUrl wins: it replaces imagepath, and the branches below then share the
        // link instead of a local image file.
        if (null != picUrl && !picUrl.isEmpty()) {
            imagepath = picUrl;
        }
        // Starts from the builder's defaults; a type not listed in the switch sends these defaults
        // unchanged.
        ShareObj obj = new ShareObj.Builder().build();

        // Types 3 and 4 use platform 12 with share type 0, types 5 and 6 use platform 12 with
        // share type 2, and in each pair the first sets scene 0 and the second scene 1; type 11
        // uses platform 1, share type 2 and sets no scene.
        switch (type) {
            case 3:
                obj.setSharePlatform(12);
                obj.setShareType(0);
                if(picUrl == null || picUrl.isEmpty()){
                    File imgFile = new File(imagepath);
                    // FileProvider builds a content URI for the local image; the authority is the
                    // package name plus ".globalSDK.fileProvider" and has to match a provider
                    // declared in the manifest, and getUriForFile throws for a file outside that
                    // provider's configured paths.
                    Uri shareImgUri = FileProvider.getUriForFile(GameContext.CONTEXT, GameContext.CONTEXT.getPackageName() + ".globalSDK.fileProvider", imgFile);
                    obj.setImgUri(shareImgUri);
                }else{
                    obj.setWebLink(link);
                }
                obj.setShareScene(0);
                break;
            case 4:
                obj.setSharePlatform(12);
                obj.setShareType(0);
                if (picUrl == null || picUrl.isEmpty()) {
                    File imgFile = new File(imagepath);
                    Uri shareImgUri = FileProvider.getUriForFile(GameContext.CONTEXT, GameContext.CONTEXT.getPackageName() + ".globalSDK.fileProvider", imgFile);
                    obj.setImgUri(shareImgUri);
                } else {
                    obj.setWebLink(link);
                }
                obj.setShareScene(1);
                break;
            case 5:
                obj.setSharePlatform(12);
                obj.setShareType(2);
                if (picUrl == null || picUrl.isEmpty()) {
                    File imgFile = new File(imagepath);
                    Uri shareImgUri = FileProvider.getUriForFile(GameContext.CONTEXT, GameContext.CONTEXT.getPackageName() + ".globalSDK.fileProvider", imgFile);
                    obj.setImgUri(shareImgUri);
                } else {
                    obj.setWebLink(link);
                }
                obj.setShareScene(0);
                break;
            case 6:
                obj.setSharePlatform(12);
                obj.setShareType(2);
                if(picUrl == null || picUrl.isEmpty()){
                    File imgFile = new File(imagepath);
                    Uri shareImgUri = FileProvider.getUriForFile(GameContext.CONTEXT, GameContext.CONTEXT.getPackageName() + ".globalSDK.fileProvider", imgFile);
                    obj.setImgUri(shareImgUri);
                } else {
                    obj.setWebLink(link);
                }
                obj.setShareScene(1);
                break;
            case 11:
                obj.setSharePlatform(1);
                obj.setShareType(2);
                if(picUrl == null || picUrl.isEmpty()){
                    File imgFile = new File(imagepath);
                    Uri shareImgUri = FileProvider.getUriForFile(GameContext.CONTEXT, GameContext.CONTEXT.getPackageName() + ".globalSDK.fileProvider", imgFile);
                    obj.setImgUri(shareImgUri);
                }else{
                    obj.setWebLink(link);
                }
                break;
            default:
                break;
        }

        // The result reported to the engine is "1" on success and "0" on cancel or failure, tagged
        // with GameContext.SHARE_TYPE rather than this method's type argument.
        GlobalSDKUIPlatform.getInstance().shareOtherPlatforms(GameContext.CONTEXT, obj, new IGlobalSdkAPICallback.IShareCallback() {
            @Override
            public void onShareSuccess() {
                // Success and failure also show a short toast from string resources; cancel does
                // not.
                String result = GameContext.CONTEXT.getString(R.string.share_success);
                Toast.makeText(GameContext.CONTEXT, result, Toast.LENGTH_SHORT).show();
                GameContext.GAME_VIEW.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        ChannelSDK.sendLuaShareResult("1", GameContext.SHARE_TYPE + "");
                    }
                });
            }

            @Override
            public void onShareCancel() {
                //取消
                GameContext.GAME_VIEW.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        ChannelSDK.sendLuaShareResult("0", GameContext.SHARE_TYPE + "");
                    }
                });
            }

            @Override
            public void onShareFail() {
                //分享失败
                String resultFailed = GameContext.CONTEXT.getString(R.string.share_failed);
                Toast.makeText(GameContext.CONTEXT, resultFailed, Toast.LENGTH_SHORT).show();
                GameContext.GAME_VIEW.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        ChannelSDK.sendLuaShareResult("0", GameContext.SHARE_TYPE + "");
                    }
                });
            }
        });
    }

    @Override
    public int commonInterfaceFun(int flag, String extrInfo) {
        JsonParser jsonParser = new JsonParser();
        // extrInfo must be valid JSON; text that is not an object leaves an empty JsonObject, so
        // every value falls back to the cached statics.
        JsonElement element = jsonParser.parse(extrInfo);
        JsonObject object = new JsonObject();
        if (element.isJsonObject()) {
            object = element.getAsJsonObject();
        }
        // Each key missing from extrInfo falls back to the value cached by the last
        // submitUserInfo; e.g. "{}" uses SERVER_ID, ROLE_ID and ROLE_NAME.
        String gameServerId = object.get("serverID") == null ? SERVER_ID : object.get("serverID").getAsString();
        String gameRoleId = object.get("roleID") == null ? ROLE_ID : object.get("roleID").getAsString();
        String gameRoleName = object.get("roleName") == null ? ROLE_NAME : object.get("roleName").getAsString();

        Log.e("commonInterface", "commonInterfaceFun type=" + flag);
        // Flag 9 opens the SDK user center and flag 10 the customer-service view with the role and
        // server resolved above; any other flag does nothing, and the result is always 0, whatever
        // happens.
        switch (flag) {
            /*
             * 打开用户界面
             **/
            case 9:
                GlobalSDKUIPlatform.getInstance().openUserCenterBySdkView(GameContext.CONTEXT, new IGlobalSdkAPICallback.IOpenUserCenterCallback() {
                    @Override
                    public void onOpenSuccess() {

                    }

                    @Override
                    public void onOpenFail() {

                    }
                });
                break;

            // AIHelp 客服
            case 10:
                GlobalSDKUIPlatform.getInstance().openAIHelpElva(GameContext.CONTEXT, gameRoleId, gameRoleName, gameServerId, new IGlobalSdkAPICallback.IOpenAIHelpCallback() {
                    @Override
                    public void onOpenSuccess() {
                    }

                    @Override
                    public void onOpenFail() {
                    }
                });
                break;
        }
        return 0;
    }
    @Override
    public void specialFunctionForChannel(String extrInfo, int flag, String action)
    {
    }
}
