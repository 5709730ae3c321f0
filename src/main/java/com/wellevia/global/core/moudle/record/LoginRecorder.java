/*
 * Gives process-wide access to the event sink, the ad sink and the RecordService, and forwards pay
 * steps to the event sink. Each of these three getters builds its object on first call under the
 * class lock and returns the same one afterwards. getInfoCollector instead returns a new collector
 * each time. RecordService.start records the SDK's start, and schedule arms a repeating upload of
 * stored events on the main thread.
 */
package com.wellevia.global.core.moudle.record;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.wellevia.global.base.util.SpUtil;
import com.wellevia.global.core.moudle.record.sink.AdEventRecorder;
import com.wellevia.global.core.moudle.record.sink.AdEventSink;
import com.wellevia.global.core.moudle.record.sink.SdkEventRecorder;
import com.wellevia.global.core.moudle.record.sink.SdkEventSink;
import com.wellevia.global.core.utils.DeviceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/** The SDK's records: the event sinks, the device info collector, the record service and the pay records. */
public class LoginRecorder {
    private static final LoginRecorder INSTANCE = new LoginRecorder();
    private static SdkEventSink eventSink;
    private static AdEventSink adSink;
    private static RecordService recordService;

    public interface Callback {
        void onResult(String result);
    }

    public static LoginRecorder getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized on the class, so two threads cannot both see null and each build a recorder.
     * getAdSink and getRecordService work the same way.
     */
    public static synchronized SdkEventSink getEventSink() {
        if (eventSink == null) {
            eventSink = new SdkEventRecorder();
        }
        return eventSink;
    }

    public static synchronized AdEventSink getAdSink() {
        if (adSink == null) {
            adSink = new AdEventRecorder();
        }
        return adSink;
    }

    /**
     * Not cached; the collector keeps no state, so a new one per call behaves the same.
     */
    public static InfoCollector getInfoCollector() {
        return new InfoCollector();
    }

    public static synchronized RecordService getRecordService() {
        if (recordService == null) {
            recordService = new RecordService();
        }
        return recordService;
    }

    /** Collects the device's ids as JSON. */
    public static class InfoCollector {
        /**
         * Runs at once and calls back on the caller's thread. The adid is whatever was last stored
         * under that preference key, not a fresh lookup.
         */
        public void collect(Activity activity, Callback callback) {
            JSONObject info = new JSONObject();
            try {
                info.put("ndid", DeviceUtil.getNdid(activity));
                info.put("udid", DeviceUtil.getUdid(activity));
                info.put("adid", SpUtil.getString("preference_param_advertising_id"));
                info.put("versionCode", DeviceUtil.getVersionCode(activity));
            } catch (JSONException e) {
                // Rethrown unchecked, so when building the JSON fails the callback is never
                // called.
                throw new IllegalStateException(e);
            }
            callback.onResult(info.toString());
        }
    }

    /** Records the SDK's start and uploads the stored events every UPLOAD_INTERVAL ms while the app runs. */
    public static class RecordService {
        /**
         * 10 * 60 * 1000 = 600000 ms, ten minutes.
         */
        public static final long UPLOAD_INTERVAL = 10 * 60 * 1000L;
        /**
         * Bound to the main looper, so uploads run on the main thread whichever thread calls
         * schedule.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Runnable upload = new Runnable() {
            @Override
            public void run() {
                getEventSink().upload();
                // Re-posts itself after each upload, so once scheduled it repeats every ten
                // minutes. The first upload comes one full interval after schedule, not at once.
                handler.postDelayed(this, UPLOAD_INTERVAL);
            }
        };

        public void start() {
            getEventSink().trackStartSdk();
        }

        public void schedule() {
            // Removing first keeps a single pending upload when schedule is called again.
            // Otherwise each call would start another repeating chain.
            handler.removeCallbacks(upload);
            handler.postDelayed(upload, UPLOAD_INTERVAL);
        }
    }

    /**
     * Each pay-record method maps to one event-sink track call, passing its arguments through
     * unchanged.
     */
    public void recordQueryProducts(String productIds) {
        getEventSink().trackBeginGetProductsToHuawei(productIds);
    }

    public void recordQueryProductsFailure(String productIds, String code) {
        getEventSink().trackQueryProductErrorToHuawei(productIds, code);
    }

    public void recordAvailableProducts(String productIds) {
        getEventSink().trackFinishGetProductsToHuawei(productIds);
    }

    public void recordUnavailableProducts(String productIds) {
        getEventSink().trackInvalidProductIdToHuawei(productIds);
    }

    public void recordPayQueryFailure(String productId, String code) {
        getEventSink().trackQueryNoConsumeErrorToHuawei(productId, code);
    }

    public void recordVerifyResult(String productId, String uid, String result, String errMsg) {
        getEventSink().trackConformOrderToHuawei(productId, uid, result, errMsg);
    }

    public void recordConsumeResult(String productId, String uid, String orderId, String result, String errorCode) {
        getEventSink().trackDeleteToHuawei(productId, uid, orderId, result, errorCode);
    }

    public void recordOwnedPurchase(String productId, String uid) {
        getEventSink().trackSupplementOrderToHuawei(productId, uid);
    }

    public void recordPayResult(String productId, String uid, String orderId, String result, String errorCode) {
        getEventSink().trackPayToHuawei(productId, uid, orderId, result, errorCode);
    }
}
