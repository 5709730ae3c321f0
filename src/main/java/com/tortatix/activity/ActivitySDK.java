/*
 * Shows a url in a WebView inside a dialog and connects page scripts to the app through a
 * JavaScript bridge. init stores the ActivityConfig that every later step reads;
 * showWebViewWithUrl checks the url against the configured domains, replaces any open dialog,
 * sizes it and loads the page. A posted page message is handed on the main thread to a listener,
 * with a callback that sends the result back into the page; a message named ajax is also sent as a
 * signed form POST on a new thread, and its reply returns the same way.
 */
package com.tortatix.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tortatix.activity.callback.ResultCallBack;
import com.tortatix.activity.models.BaseInfo;
import com.tortatix.activity.utils.ImageUtils;
import com.tortatix.activity.utils.JsonUtils;
import com.tortatix.activity.utils.LogUtils;
import com.tortatix.activity.utils.SignUtils;
import com.tortatix.activity.utils.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ActivitySDK {
    /** 网页脚本中的桥对象名: window.ActivitySDK.postMessage(json) */
    public static final String JS_BRIDGE_NAME = "ActivitySDK";
    /** 结果回传网页时调用的脚本函数 */
    public static final String JS_RESULT_FUNCTION = "onActivitySDKResult";

    private static ActivitySDK instance;
    /**
     * Bridge methods are called off the main thread, so listener calls and script evaluation are
     * posted through this main-looper handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ActivityConfig config;
    /**
     * The dialog now showing, or null; only one is kept, since each new show dismisses the
     * previous one.
     */
    private Dialog webDialog;

    public interface OnJsActionListener {
        void onJsAction(String jsMessage, ResultCallBack resultCallBack);
    }

    public interface OnWebCloseListener {
        void onWebClose();
    }

    public static synchronized ActivitySDK getInstance() {
        if (instance == null) {
            instance = new ActivitySDK();
        }
        return instance;
    }

    public void init(ActivityConfig config) {
        this.config = config;
    }

    public void showWebViewWithUrl(Activity activity, String url) {
        // Does nothing but log when init has not run or release has cleared the config.
        if (config == null || activity == null) {
            LogUtils.logError("ActivitySDK is not initialized");
            return;
        }
        if (!UrlUtils.isUrlAllowed(url, config.webSecurityDomains)) {
            LogUtils.logError("url is not allowed: " + url);
            return;
        }
        // The old dialog's dismiss listener destroys its WebView and calls the close listener,
        // just as a user close would.
        closeWebView();
        final WebView webView = new WebView(activity);
        webView.setWebViewClient(new WebViewClient());
        // A null listener makes the bridge pick the config's listener when each message arrives.
        setUniWebView(webView, null);

        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(webView);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = config.width;
        params.height = config.height;
        // Both coordinates must be zero or more to pin the top-left corner; with x=20 and y=-1 the
        // window keeps its default placement and x is ignored.
        if (config.x >= 0 && config.y >= 0) {
            params.gravity = Gravity.LEFT | Gravity.TOP;
            params.x = config.x;
            params.y = config.y;
        }
        window.setAttributes(params);
        final OnWebCloseListener closeListener = config.onWebCloseListener;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                webView.destroy();
                // A dismiss can be delivered after a newer dialog was stored, so the field is
                // cleared only while it still points at this dialog.
                if (webDialog == dialog) {
                    webDialog = null;
                }
                if (closeListener != null) {
                    closeListener.onWebClose();
                }
            }
        });
        webDialog = dialog;
        dialog.show();
        webView.loadUrl(url);
    }

    public void release() {
        closeWebView();
        config = null;
    }

    /** 给已有的网页 (如游戏自己的 WebView) 接上同样的脚本桥; listener 为空时用配置里的 */
    public void setUniWebView(WebView webView, OnJsActionListener listener) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JsBridge(webView, listener), JS_BRIDGE_NAME);
    }

    private void closeWebView() {
        if (webDialog != null) {
            webDialog.dismiss();
            webDialog = null;
        }
    }

    private class JsBridge {
        private final WebView webView;
        private final OnJsActionListener listener;

        JsBridge(WebView webView, OnJsActionListener listener) {
            this.webView = webView;
            this.listener = listener;
        }

        @JavascriptInterface
        public void postMessage(final String message) {
            LogUtils.logDebugTagged("activitysdk_log", "postMessage " + message);
            // Invalid JSON is dropped with no reply to the page.
            if (!JsonUtils.isJsonValid(message)) {
                return;
            }
            final BaseInfo baseInfo = new BaseInfo(message);
            final ResultCallBack callBack = new ResultCallBack() {
                @Override
                public void onResult(String result) {
                    // The reply carries the message's own funcname, so the page can match it to
                    // its request.
                    sendResult(webView, baseInfo.getFuncname(), result);
                }
            };
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Resolved when the message runs, so a config changed or released later is
                    // seen; with no listener, only the ajax branch below still acts.
                    OnJsActionListener target = listener != null ? listener
                            : config != null ? config.onJsActionListener : null;
                    if (target != null) {
                        target.onJsAction(message, callBack);
                    }
                }
            });
            // An ajax message reaches the listener too, so if the listener also answers, the page
            // gets two replies for one request.
            if ("ajax".equals(baseInfo.getFuncname())) {
                final Context context = webView.getContext().getApplicationContext();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onResult(ajax(context, baseInfo.getJsonObject()));
                    }
                }).start();
            }
        }
    }

    private void sendResult(final WebView webView, String funcName, String result) {
        JSONObject object = new JSONObject();
        try {
            object.put("funcname", funcName);
            object.put("result", result);
        } catch (JSONException e) {
            LogUtils.logError(e.getMessage());
        }
        final String json = JsonUtils.normalizeResultJson(object.toString());
        // A result that fails the validity check is logged and never reaches the page.
        if (!JsonUtils.hasValidResult(json)) {
            LogUtils.logErrorTagged("activitysdk_log", "invalid result " + result);
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The page must define the result function globally; the JSON is inserted as an
                // object literal argument.
                webView.evaluateJavascript(JS_RESULT_FUNCTION + "(" + json + ")", null);
            }
        });
    }

    /**
     * 网页的异步请求: 参数 (不含图片键) 带上 appid 和签名, 图片压缩后以 imgKey 为键附上, POST 到 url
     */
    private String ajax(Context context, JSONObject message) {
        String url = message.optString("url");
        // Read once, so a release during the request cannot change the config part way.
        ActivityConfig current = config;
        if (current == null || !UrlUtils.isUrlAllowed(url, current.webSecurityDomains)
                || !UrlUtils.isNetworkAvailable(context)) {
            // Every refusal or failure answers the page with an empty string.
            return "";
        }
        String paramsJson = message.optString("params", "{}");
        HashMap<String, String> params = JsonUtils.jsonToMapExcludingKeys(paramsJson);
        // An appid in the params wins, else the first app id in signInfos. With signInfos {a1: k1,
        // a2: k2} and no appid, the body gets appid=a1 and a sign made with k1 over params that
        // already hold appid; an appid with no key leaves the params unsigned.
        String appId = params.containsKey("appid") ? params.get("appid")
                : current.signInfos.isEmpty() ? null : current.signInfos.keySet().iterator().next();
        if (appId != null && current.signInfos.containsKey(appId)) {
            params.put("appid", appId);
            params.put("sign", SignUtils.generateSign(params, current.signInfos.get(appId)));
        }
        // Read again in full to reach the image keys that the first map leaves out.
        Map<String, String> all = JsonUtils.jsonToMap(paramsJson);
        if (!TextUtils.isEmpty(all.get("img"))) {
            params.put(TextUtils.isEmpty(all.get("imgKey")) ? "img" : all.get("imgKey"),
                    ImageUtils.imageToBase64(context, all.get("img"), toInt(all.get("clipWidth")),
                            toInt(all.get("clipHeight")), toInt(all.get("maxSize"))));
        }
        // Uri.Builder URL-encodes each pair, and getEncodedQuery joins them into the form body.
        Uri.Builder body = new Uri.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            body.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.build().getEncodedQuery().getBytes("UTF-8"));
            out.close();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                response.write(buffer, 0, count);
            }
            in.close();
            return response.toString("UTF-8");
        } catch (Exception e) {
            LogUtils.logErrorTagged("activitysdk_log", "ajax " + e);
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Missing, empty or non-numeric text, null included, gives 0; "640" gives 640.
     */
    private static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
