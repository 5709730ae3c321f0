/*
 * Talks to the SDK's HTTP server. request builds a form from name/value pairs and POSTs it on an
 * RxJava io thread to the base URL plus a path. It delivers the reply body as a String on the
 * Android main thread. getConfig, both logins and verifyOrder go through request, while preload
 * GETs the privacy URL directly through send with no form. Timeouts come from AIHelpConfigManager,
 * and a non-2xx status becomes an IOException that reaches the subscriber's onError. The
 * Observables are cold, so nothing is sent until something subscribes.
 */
package com.wellevia.global.core.net;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.wellevia.global.base.resource.ResourceHelper;
import com.wellevia.global.base.ui.view.LoadingDialog;
import com.wellevia.global.base.util.LoadingDialogUtil;
import com.wellevia.global.base.util.Logger;
import com.wellevia.global.base.util.SpUtil;
import com.wellevia.global.core.assist.LoginInfoStore;
import com.wellevia.global.core.bean.ThirdInfo;
import com.wellevia.global.core.bean.UserInfo;
import com.wellevia.global.core.net.callback.base.ApiCallback;
import com.wellevia.global.core.utils.ConvertUtil;
import com.wellevia.global.core.app.AppInfoUtil;
import com.wellevia.global.core.config.AIHelpConfigManager;
import com.wellevia.global.core.utils.DomainUtil;
import com.wellevia.global.core.utils.DeviceUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

/** The SDK's server (the global_sdk_base_url setting): its answers come as JSON text on the main thread. */
public class ConfigApi {

    /** The SDK's config for this app, channel and device; with showLoading a loading dialog shows meanwhile. */
    public static Observable<String> getConfig(final Activity activity, boolean showLoading) {
        // The application context lets the request, which runs after this returns, avoid holding
        // the Activity.
        final Context context = activity.getApplicationContext();
        Observable<String> config = request(context, "config", "appId", DomainUtil.getDfgaAppId(),
                "channelId", DomainUtil.getDfgaChannelId(), "version", AppInfoUtil.getAppVersion(context),
                "udid", DeviceUtil.getUdid(context));
        // Without loading, the Observable is returned untouched, and the request still starts only
        // on subscribe.
        if (!showLoading) {
            return config;
        }
        // The dialog shows now, at call time, not at subscribe. doFinally dismisses it on success,
        // error or dispose, so if nothing subscribes the dialog stays up.
        final LoadingDialog loading = LoadingDialogUtil.show(activity);
        return config.doFinally(new Action() {
            @Override
            public void run() {
                LoadingDialogUtil.dismiss(loading);
            }
        });
    }

    /** Loads the privacy policy page that the applied config names; nothing when it names none. */
    public static void preload(Activity activity, Observer<String> observer) {
        final String url = AIHelpConfigManager.getInstance().getPrivacyUrl();
        // An empty Observable completes at once, so the observer gets onComplete with no onNext.
        if (TextUtils.isEmpty(url)) {
            Observable.<String>empty().subscribe(observer);
            return;
        }
        Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // A null form makes send issue a plain GET with no body.
                return send(url, null);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    /** Guest login of this device, with its kept token; newToken leaves the token out, for a new one. */
    public static void login(Activity activity, ApiCallback<?> callback, boolean newToken) {
        Context context = activity.getApplicationContext();
        // With newToken an empty token is sent; otherwise it sends the guest token that
        // LoginInfoStore kept.
        request(context, "login", "type", String.valueOf(ConvertUtil.TYPE_GUEST), "udid", DeviceUtil.getUdid(context),
                "token", newToken ? "" : SpUtil.getString(LoginInfoStore.KEY_GUEST_TOKEN)).subscribe(callback);
    }

    /** Login with another platform's account (or, for type 7, a phone number and its code). */
    public static void login(Activity activity, int serverType, ThirdInfo thirdInfo, ApiCallback<?> callback) {
        Context context = activity.getApplicationContext();
        // serverType goes as the numeric login type, and openId and token go exactly as ThirdInfo
        // holds them.
        request(context, "login", "type", String.valueOf(serverType), "udid", DeviceUtil.getUdid(context),
                "openId", thirdInfo.getOpenId(), "token", thirdInfo.getToken()).subscribe(callback);
    }

    /** Has the server check a store's receipt for the order; consume tells that it is a new purchase. */
    public static void verifyOrder(Activity activity, String orderId, String receipt, String signature, boolean consume,
                                   ApiCallback<?> callback) {
        // Read at call time; without a signed-in account the uid is sent as an empty string.
        UserInfo user = AIHelpConfigManager.getInstance().getUserInfo();
        // consume is sent as the text "true" or "false".
        request(activity.getApplicationContext(), "verifyOrder", "orderId", orderId, "receipt", receipt,
                "signature", signature, "consume", String.valueOf(consume), "uid", user == null ? "" : user.getUid())
                .subscribe(callback);
    }

    /** POSTs the form params (name, value, ...) to the SDK server's path. */
    static Observable<String> request(final Context context, final String path, final String... params) {
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                Uri.Builder form = new Uri.Builder();
                // Steps through pairs, and i + 1 < length drops a trailing name with no value. For
                // example, 5 params send only the first two pairs.
                for (int i = 0; i + 1 < params.length; i += 2) {
                    // A null value is sent as an empty string, so the pair still appears as
                    // "name=".
                    form.appendQueryParameter(params[i], params[i + 1] == null ? "" : params[i + 1]);
                }
                // getEncodedQuery is null when no pair was added. The empty string keeps send on
                // the POST path with an empty body.
                String query = form.build().getEncodedQuery();
                // The path is appended with no separator, so the global_sdk_base_url setting must
                // end with a slash.
                return send(ResourceHelper.getString(context, "global_sdk_base_url") + path, query == null ? "" : query);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private static String send(String url, String form) throws IOException {
        Logger.debug("request " + url);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Seconds to milliseconds; the default 15 gives 15000 ms.
        int timeout = AIHelpConfigManager.getInstance().getNetworkTimeout() * 1000;
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        try {
            // form is null only for preload's GET. The body must be written before
            // getResponseCode, which sends the request.
            if (form != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            // Integer division keeps the 200 to 299 range. For example, 204 / 100 = 2 passes,
            // while 302 / 100 = 3 throws.
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException(url + " answered " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            // Reads 4096-byte chunks until end of stream and decodes the whole body as UTF-8 at
            // the end. That way a multi-byte character split across two reads stays whole.
            while ((count = in.read(buffer)) != -1) {
                body.write(buffer, 0, count);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            // In finally, so the connection is released also when the status check throws or a
            // read fails.
            connection.disconnect();
        }
    }
}
