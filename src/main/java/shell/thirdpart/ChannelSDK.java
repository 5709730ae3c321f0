/*
 * Defines what a distribution-channel integration must provide, plus a native bridge back into the
 * game. The abstract methods cover account and payment (login, logout, pay, getUserId,
 * getChannelId), hooks named after Android Activity callbacks, and tracking, sharing and
 * channel-specific calls. The static native methods run the other way: their bodies are bound
 * through JNI, and Java code calls them to hand the game account changes, share results, fatigue
 * info or device JSON. The passport web client in this package, for one, calls
 * sendCommonMsgToClient on the GL thread.
 */
package shell.thirdpart;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * Being abstract with no fields, it holds no shared state: each subclass keeps its own, and the
 * static natives need no instance.
 */
public abstract class ChannelSDK {
    /**
     * 登录
     *
     * @param context
     * @param type    区分多账号体系：1：第一套，2：第二套
     */
    public abstract void login(Activity context, int type);

    /**
     * 登出
     *
     * @param activity
     */
    public abstract void logout(Activity activity);

    /**
     * 分支渠道定制化消息
     */
    public abstract int commonInterfaceFun(int id, String msg);

    /**
     * onCreate through onDestroy take the Activity they concern, so an implementation can reach
     * its window, intents and context without holding one.
     */
    public abstract void onCreate(Activity activity);

    public abstract void onRestart(Activity activity);

    public abstract void onStart(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onStop(Activity activity);

    public abstract void onDestroy(Activity activity);

    /**
     * The Bundle hooks receive no Activity, so any state to save or restore must already be held
     * by the implementation.
     */
    public abstract void onSaveInstanceState(Bundle outState);

    public abstract void onRestoreInstanceState(Bundle savedInstanceState);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public abstract boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void onConfigurationChanged(final Activity activity, Configuration newConfig);

    /**
     * Also receives savedInstanceState; on Android that Bundle is null when the Activity is
     * created fresh rather than recreated.
     */
    public abstract void init(Activity activity, Bundle savedInstanceState);

    public abstract void onNewIntent(Activity activity, Intent intent);

    public abstract boolean forceUpdate();

    public abstract void onBackPressed();

    /**
     * Mirrors the platform callback's arrays: grantResults[i] is the outcome for permissions[i].
     */
    public abstract void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    public abstract void onAttachedToWindow();

    public abstract void onDetachedFromWindow();

    /**
     * 渠道id
     *
     * @param activity
     * @return
     */
    public abstract String getChannelId(Activity activity);

    /**
     * 获得渠道userid
     *
     * @param
     * @return
     */
    public abstract String getUserId();

    /**
     * 渠道支付
     *
     * @param activity
     * @param url
     * @param name
     * @param amount
     * @param describe
     */
    public abstract void pay(Activity activity, String url, String name, int amount, String describe, int quantity);

    /////////////////////////////////////////////////tracker//////////////////////////
    public abstract void submitUserInfo(Activity activity, int type, String roleId, String roleName, String serverId,
                                        String serverName, int roleLevel, int vipLevel, String unionName, String extraInfo);

    /** @cond */
    public static native String sendCommonMsgToClient(int id, String msg);

    /**
     * Static natives like this have no Java body; calling one before its JNI implementation is
     * registered throws UnsatisfiedLinkError.
     */
    public static native void setAccountString(String sdkId);

    public static native void accountChange();

    /**
     * 添加分享结果相关
     *
     * @param result
     * @param type
     */
    public static native void sendLuaShareResult(String result, String type);

    public static native boolean getIsSubmittal();

    /**
     * Returns a boolean, as Activity.onKeyDown does, where true means the key event was consumed.
     */
    public abstract boolean onKeyDown(Activity activity, final int keyCode, final KeyEvent event);

    /**
     * 分享
     *
     * @param type 1:收藏 无 确定 回调
     *             2：文字 成功 失败 取消
     *             3：截屏 成功 失败 取消分享平台
     *             分享平台：0，QQ空间 1 QQ 2 微信 3 微信朋友圈
     * @param url  分享url ，截屏为空
     * @param desc 分享内容
     */
    public abstract void shareByType(int type, String url, String desc);

    /**
     * 帧率设置
     */
    public abstract void setChannelFps(int fps);

    /**
     * 游戏当前防沉迷信息
     */
    public static native void sendFatigueInfo(int msg, String accountId);

    /**
     * 设置device
     *
     * @param json
     */
    public static native void setDeviceMsg(String json);

    public abstract void specialFunctionForChannel(String eventId, int id,
        String msg);
   /** @endcond */
}
