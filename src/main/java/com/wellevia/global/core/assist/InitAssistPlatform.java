/*
 * Runs the SDK's startup sequence and keeps server-supplied config in shared managers.
 * initAssistPlatform first obtains the advertising id on an io thread, then finishInit chains
 * several steps: wait for a login record, report init timing and start the record service, load
 * the cached config, and apply it. Applying the config updates domains and AIHelp settings,
 * initializes the gateway and runs ModuleInitializer. The callback's finish runs whether the chain
 * completes or fails. Only after that is fresh config requested from the network; that result
 * updates the shared state and the cache read on the next start, but does not initialize the
 * gateway again. A separate method schedules an alarm for role login recording.
 */
package com.wellevia.global.core.assist;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.wellevia.gateway.core.bean.param.InitParam;
import com.wellevia.global.base.util.CryptoUtil;
import com.wellevia.global.base.util.DateUtil;
import com.wellevia.global.base.util.Logger;
import com.wellevia.global.base.util.SpUtil;
import com.wellevia.global.base.net.observer.ResultCallback;
import com.wellevia.global.core.IGlobalSdkAPICallback;
import com.wellevia.global.core.app.AppInfoUtil;
import com.wellevia.global.core.bean.GetConfigBean;
import com.wellevia.global.core.config.ConfigManager;
import com.wellevia.global.core.config.AIHelpConfigManager;
import com.wellevia.global.core.moudle.adid.AdIdManager;
import com.wellevia.global.core.moudle.init.ModuleInitializer;
import com.wellevia.global.core.moudle.record.RoleLoginRecordReceiver;
import com.wellevia.global.core.moudle.record.LoginRecorder;
import com.wellevia.global.core.moudle.record.sink.SdkEventSink;
import com.wellevia.global.core.net.ConfigApi;
import com.wellevia.global.core.net.observer.ConfigObserver;
import com.wellevia.global.core.net.observer.ConfigPreloader;
import com.wellevia.global.core.utils.DomainUtil;
import com.wellevia.global.core.utils.ConvertUtil;
import com.wellevia.global.core.utils.DeviceUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;
import java.util.Random;

/**
 * 初始化辅助平台
 */
public class InitAssistPlatform {

    /**
     * 初始化Assist
     */
    public static void initAssistPlatform(Activity activity, IGlobalSdkAPICallback.IInitCallback cb) {
        // Taken before the advertising-id lookup, so the reported init time covers that lookup and
        // the record fetch as well.
        final long beginNanos = System.nanoTime();

        // Both success and failure continue to finishInit, so a failed id lookup never stops init.
        subscribeAdId(activity, new ResultCallback() {
            @Override
            protected String getTag() {
                return activity.toString();
            }

            @Override
            protected void onSuccess(String message) {
                finishInit(activity, beginNanos, cb);
            }

            @Override
            protected void onFailure(String error) {
                finishInit(activity, beginNanos, cb);
            }
        });
    }

    /**
     * 获取adid
     */
    private static void subscribeAdId(Activity activity, Observer<String> observer) {
        // With a cached id, the id is emitted and completed at once and then refreshed afterwards,
        // so the subscriber is not delayed. Without one, the lookup runs synchronously before
        // emitting. Work runs on io and is delivered on the main thread.
        Observable.create((ObservableOnSubscribe<String>) emitter -> {
            String adsIDStr = SpUtil.getString("preference_param_advertising_id");
            Logger.info("---InitAssistPlatform---缓存sp中文件adid:" + adsIDStr);
            if (TextUtils.isEmpty(adsIDStr)) {
                adsIDStr = fetchAdIdSync(activity);
                Logger.info("---InitAssistPlatform---adid为空 第一次获取到的adid:" + adsIDStr);
                emitter.onNext(adsIDStr);
                emitter.onComplete();
            } else {
                Logger.info("---InitAssistPlatform---adid不为空 adid:" + adsIDStr);
                emitter.onNext(adsIDStr);
                emitter.onComplete();
                fetchAdIdSync(activity);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    /**
     * 完成初始化
     */
    private static void finishInit(Activity activity, long beginNanos, IGlobalSdkAPICallback.IInitCallback cb) {
        // Thread hops: the record is requested, timing is recorded on main, the cached config is
        // loaded on io, and it is applied on main. Each map result only carries control to the
        // next step.
        Observable.create(InitAssistPlatform::requestRecord)
                .observeOn(AndroidSchedulers.mainThread()).map(record -> recordInitAndContinue(activity, beginNanos, record))
                .observeOn(Schedulers.io()).map(recorded -> loadConfig(activity, recorded))
                .observeOn(AndroidSchedulers.mainThread()).map(data -> applyConfig(activity, data))
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(final Disposable disposable) {

            }

            @Override
            public void onNext(final Boolean data) {
                onResult(data);
            }

            public void onResult(Boolean data) {

            }

            @Override
            public void onError(final Throwable throwable) {
                // 报错了也不影响初始化
                Logger.error("---InitAssistPlatform---", throwable);
                // Any failure in the chain falls back to the default config, so the managers still
                // get config and the init-finished flag before cb.finish.
                applyInitConfig(activity, GetConfigBean.getDefaultInstance());
                cb.finish();
                // Requested after finish, so startup does not wait on the network.
                requestConfig(activity);
            }

            @Override
            public void onComplete() {
                cb.finish();
                requestConfig(activity);
            }
        });
    }

    /**
     * The chain advances only when fetchRecord calls back, because emitRecord emits and then
     * completes.
     */
    private static void requestRecord(ObservableEmitter<String> emitter) throws Exception {
        LoginRecorder.getEventSink().fetchRecord(s -> emitRecord(emitter, s));
    }

    private static void emitRecord(ObservableEmitter<String> emitter, String result) {
        emitter.onNext(result);
        emitter.onComplete();
    }

    /**
     * The record string is not used; true just passes control on.
     */
    private static Boolean recordInitAndContinue(final Activity activity, final long beginNanos, String record) throws Exception {
        recordInit(activity, beginNanos);
        return true;
    }

    private static GetConfigBean loadConfig(final Activity activity, Boolean recorded) throws Exception {
        return loadCachedConfig(activity);
    }

    private static Boolean applyConfig(final Activity activity, GetConfigBean data) throws Exception {
        applyInitConfig(activity, data);
        return true;
    }

    /**
     * 请求配置
     */
    private static void requestConfig(Activity activity) {
        ConfigApi.getConfig(activity, false).subscribe(new ConfigObserver(activity,
                new ConfigObserver.ConfigCallback() {
                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        Logger.info("---InitAssistPlatform---code: " + errorCode + " errorMsg:" + errorMsg);
                    }

                    @Override
                    public void onSuccess(GetConfigBean data) {
                        updateInitData(activity, data);
                        saveConfigCache(activity, data);
                    }
                }));
        // Preload starts right after the config request is made, not after its result.
        ConfigApi.preload(activity, new ConfigPreloader(activity));
    }


    /**
     * 同步获取adid并保存到sp
     */
    private static String fetchAdIdSync(Context context) {
        // The empty default is written in finally even when the lookup throws, so a failed lookup
        // stores an empty id and the next start fetches synchronously again.
        String adIdSync = "";
        try {
            final boolean isGP = AppInfoUtil.isGooglePlay(context);
            // Passes 1 when AppInfoUtil reports a Google Play install and 0 otherwise, which picks
            // the AdIdManager instance.
            adIdSync = AdIdManager.getInstance(isGP ? 1 : 0).getAdIdSync(context);
        } catch (Exception e) {
        } finally {
            Logger.info("---InitAssistPlatform---更新adid到sp文件：" + adIdSync);
            SpUtil.putString("preference_param_advertising_id", adIdSync);

        }
        return adIdSync;
    }

    private static void recordInit(Activity activity, long beginNanos) {
        recordInitTiming(activity, beginNanos);
        startRecordService();
    }

    /**
     * Elapsed nanoseconds are divided by 1e6 and formatted to one decimal. Example: 1234567 ns
     * gives "1.2ms", using the default locale's decimal separator.
     */
    private static void recordInitTiming(Activity activity, long beginNanosTime) {
        LoginRecorder.getInfoCollector().collect(activity, s -> onInfoCollected(s));
        SdkEventSink eventSink = LoginRecorder.getEventSink();
        String adId = SpUtil.getString("preference_param_advertising_id");
        eventSink.reportInitTime(adId,
                String.format(Locale.getDefault(), "%.1fms", (System.nanoTime() - beginNanosTime) / 1e6));
        // Buffered events are flushed before the upload.
        LoginRecorder.getEventSink().flush();
        LoginRecorder.getEventSink().upload();
        Log.e("GlobalSdk", "ndid:" + DeviceUtil.getNdid(activity));
        Log.e("GlobalSdk", "udid:" + DeviceUtil.getUdid(activity));

    }

    /**
     * Never returns null, so applyInitConfig always gets a bean.
     */
    private static GetConfigBean loadCachedConfig(Activity activity) {
        GetConfigBean config = ConfigManager.getInstance().load(activity);
        return config != null ? config : GetConfigBean.getDefaultInstance();
    }

    /**
     * 应用初始化配置
     */
    public static void applyInitConfig(Context activity, GetConfigBean data) {
        updateInitData(activity, data);
        initGateway(activity);

        AIHelpConfigManager.getInstance().setAIHelpConfig(data.getAiHelpConfig());
        AIHelpConfigManager.getInstance().setInitFinished(true);

        ModuleInitializer.init();
    }

    private static void initGateway(Context context) {
        // Skips building when AIHelpConfigManager reports the gateway initialized; otherwise the
        // context is cast to Activity, so it must be one.
        if (AIHelpConfigManager.getInstance().isGatewayInitialized()) {
            Logger.debug("---InitAssistPlatform---GateWaySDK is already initialized");
        } else {
            String adIdStr = SpUtil.getString("preference_param_advertising_id");
            String appsflyerId = SpUtil.getString("preference_param_appsflyer_id");
            // Reads the advertising id from SharedPreferences, which fetchAdIdSync has filled
            // earlier in the startup chain.
            InitParam.DfgaParam dfgaParam = new InitParam.DfgaParam(adIdStr, appsflyerId, AppInfoUtil.getAppVersion(context), AppInfoUtil.getAppPackage(context), AppInfoUtil.getAppVersion(context), DomainUtil.getDfgaAppId(), DomainUtil.getDfgaChannelId());
            InitParam.Builder builder = new InitParam.Builder()
                    .setAppId(23)
                    .setPrivateKey(CryptoUtil.decrypt("p+hwBI+7VpXwiVPI16Swdgnst94qNZj+GbCphnCIRJ+lpigMhNIoKKkPJqrW5lYDXvka0U4VGTq915Ayce9io1t92G8Gls7onR3a6x3hFnzApmwHglsPkKY7qazQkBerdapByKaQI1fDQmM9jML4k5PhlrGNFZeR0eyo+p1nE8pAtyba6K20d7fYALiel+GaVCwRl/iATECsQF+G4YSSBMQid0qJMI4OYyVSkroKbC3pnOqPyK1MfqanGWGXmkfwHamIV5wV8ZKoZZsw+bGgSONpVkO1tgtDEB0e3SIGNExgrKyKOJypjesB3pt1ZTjBCOsZyL5+Ht8UfpYN3VQ+i1CqzN0s3DCCatlEChJ4Vxmqx+MJw0xgqLi2vpNXG+rMWx+Uhr5CuypI/+eGBMQEx+B2xpTY4cVnkeWVYUt/Ee2S8iHW80XVvqooLdXff4iArdyGsHOTXfWZVDgadN1QQ/Qspz6dNPhqx4E8BqIT/nN6Qn83T8/eAbwtaEzBpuPGjC+GE+/Ozo2hmsVGXJTiHYH8uaqt088rauob4DaeDoDoG8s/yFTSdZz6NxtQFYvil40RPNLdfwyPw+uM1Z0bM9584Go8MOsmopx9AAdg8Ra2q4/EzEolVQCm3i+OWhR/neXDUjbMMJ5+mApTmTHWA+40S3cyoWZlZCEe8H8g4B0JoL5N0wHPmwR4yLbKxy3iZMY/jvYI+9qBSDRfTi3nSuX/ckEfTgGNc732vGinyeD3cQuv/AgpfCCQiQ1qJkI3wKKaVXWAR8W/Vyc4tRsqxqv+FKhLfdd4y9CPhqaCQgAincwyfPtsq6dKAXStsOe/G25CU61eNT5Lk6WqjuXG+blPCEGAdWQHhHRzqcDRYACu8+RhnKTvXMF5K2k8/TgH1Ic0nVqdVvoeiR8Zw/IVJEkj4bwPzVCSsD2d+C/SbucvzxCx0DjIpAw8jtpstXr4/zy2ZnIcLBLypmNYziwmb3wI8EzLGJsMG+XNiTnvddDI6BxC7CQCOMdo9OLMSS8d7NMtSkGIENxpFTROmJpsfTakAxhTFXvCpLGI3JwQqW3yYZMecvy7VtemN6TfKTfQhP2vs0jN3hGWdSDEtf5igoH5NLIGLq2Tt7zRhg4Qfccaq48+R/PP/zHcL+mb1dH6"
                            , "PRIVATE_KEY_PASSWORD_PLACEHOLDER"))
                    .setDfgaParam(dfgaParam)
                    .setDeviceId(DeviceUtil.getNdid(context))
                    .setDebug(Logger.isDebug())
                    .setDomain(DomainUtil.getGatewayDomain());
            // The context is cast to Activity here.
            GatewayInitializer.init((Activity) context, builder.build());
        }
    }

    /**
     * The service is started before its schedule is set.
     */
    private static void startRecordService() {
        LoginRecorder.getRecordService().start();
        LoginRecorder.getRecordService().schedule();
    }

    /**
     * 更新缓存数据
     */
    public static void updateInitData(Context context, GetConfigBean data) {
        if (data == null) return;

        Logger.debug("---InitAssistPlatform---updateInitData data : " + data.toString());
        //更新域名
        DomainUtil.setDomains(data.getDomains());
        //更新ActivityPro域名
        DomainUtil.setActivityProHosts(data.getActivityProHosts());
        //更新语言支持
        AIHelpConfigManager.getInstance().setLanguages(data.getLanguages());
        //更新默认语言
        AIHelpConfigManager.getInstance().setDefaultLanguage(data.getLanguageDefault());
        //更新Helper Center地址
        if (!TextUtils.isEmpty(data.getUrlHelp())) {
            AIHelpConfigManager.getInstance().setHelpUrl(data.getUrlHelp());
        }
        //更新debugLog功能
        if (data.getKgLog() == 1) {
            Logger.setDebug(true);
        }
        //更新用户协议地址
        if (!TextUtils.isEmpty(data.getUrlProtocol())) {
            AIHelpConfigManager.getInstance().setProtocolUrl(data.getUrlProtocol());
        }
        //更新AIHelpConfig
        AIHelpConfigManager.getInstance().setAIHelpConfig(data.getAiHelpConfig());
        //更新登录类型
        AIHelpConfigManager.getInstance().setLoginTypes(ConvertUtil.convert(data.getLoginTypes()));
        //更新隐私政策状态
        AIHelpConfigManager.getInstance().setPrivacy(data.getKgPrivacy(), data.getPrivacyType());
        //更新隐私地址
        if (!TextUtils.isEmpty(data.getUrlPrivacy())) {
            // The privacy content is updated only together with a non-empty privacy URL.
            AIHelpConfigManager.getInstance().setPrivacyUrl(data.getUrlPrivacy());
            //更新隐私政策内容
            AIHelpConfigManager.getInstance().setPrivacyContent(data.getPrivacyContent());
        }
        //保存pushAgreement
        if (data.getPushContract() != null && !TextUtils.isEmpty(data.getPushContract().getContent())) {
            AIHelpConfigManager.getInstance().setPushContract(data.getPushContract().getContent());
        }

        // Zero means the field is absent, so the current timeout is kept.
        if (data.getNetworkTimeout() != 0) {
            AIHelpConfigManager.getInstance().setNetworkTimeout(data.getNetworkTimeout());
        }
        if (!TextUtils.isEmpty(data.getGoogleTranslateKey())) {
            AIHelpConfigManager.getInstance().setGoogleTranslateKey(data.getGoogleTranslateKey());
        }
    }


    /**
     * Read back by loadCachedConfig on the next start.
     */
    public static void saveConfigCache(Context context, GetConfigBean data) {
        ConfigManager.getInstance().save(context, data);
    }


    /**
     * 开启定时器记录用户登入数据
     */
    public static void scheduleRoleLoginRecord(Context context, long interval) {
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(context, RoleLoginRecordReceiver.class),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        long currentTime = SystemClock.elapsedRealtime();
        Random random = new Random();
        // The random extra delay ranges from 0 to 299999 ms. Example: an interval of 3600000 with
        // a jitter of 120000 gives a delay of 3720000, so the alarm fires 62 minutes later on the
        // elapsed-realtime clock.
        long jitter = random.nextInt(5 * 60 * 1000);
        long delay = interval + jitter;
        long time = currentTime + delay;
        // A wall-clock time used only in the debug log; the alarm itself uses elapsed realtime.
        String dateStr = DateUtil.format(System.currentTimeMillis() + delay, "yyyy-MM-dd HH:mm:ss");

        Logger.debug("RoleLogin record：" + "\ncurrentTime :" + currentTime
                + "\nintervalTime:" + interval
                + "\nrandom:" + jitter
                + "\nintervalTime+random:" + delay
                + "\nrecordTime  :" + time
                + "\ndata Time   :" + dateStr);

        // 开启定时器
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // From API 23 the alarm may fire during Doze. From API 19 it is exact, and below that
        // only approximate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, time, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, time, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, time, pendingIntent);
        }
    }

    /**
     * Receives the InfoCollector result, which nothing here uses.
     */
    private static void onInfoCollected(String result) {
    }
}
