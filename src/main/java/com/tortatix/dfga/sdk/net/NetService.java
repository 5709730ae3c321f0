/*
 * Builds and sends the SDK's HTTP calls: synchronous event uploads and asynchronous config
 * fetches. An event upload runs through buildEventRequestTagged, which wraps device info and
 * events into an UploadInfo JSON body and adds aid and tid query parameters. It then calls
 * buildPost, which sets the body, an optional CL-Eve header and the ts and key signature headers.
 * The reply text is parsed into an ApiResponse. The static sequence counter is shared between the
 * upload methods and buildEventParams, which reports it as "seq".
 */
package com.tortatix.dfga.sdk.net;

import android.content.Context;
import android.text.TextUtils;

import com.tortatix.dfga.sdk.callback.ConfigCallback;
import com.tortatix.dfga.sdk.bean.ApiResponse;
import com.tortatix.dfga.sdk.bean.AppEvent;
import com.tortatix.dfga.sdk.bean.DeviceInfo;
import com.tortatix.dfga.sdk.bean.Event;
import com.tortatix.dfga.sdk.bean.UploadInfo;
import com.tortatix.dfga.sdk.db.DBManager;
import com.tortatix.dfga.sdk.cache.EventCounter;
import com.tortatix.dfga.sdk.utils.AppInfo;
import com.tortatix.dfga.sdk.info.DeviceInfoProvider;
import com.tortatix.dfga.sdk.net.type.ApiType;
import com.tortatix.dfga.sdk.utils.Logger;
import com.tortatix.dfga.sdk.utils.Md5Util;
import com.tortatix.dfga.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NetService {

    /**
     * Process-wide count of successful uploads made through uploadEventsSync and
     * uploadEventsTagged. It starts at 0, and postSync and uploadAppEventsSync leave it untouched.
     */
    private static int sequence = 0;

    /**
     * Sends the content uncompressed with no CL-Eve header. The result is null when the reply
     * isn't parseable as an ApiResponse.
     */
    public static ApiResponse postSync(Context context, String url, String content) {
        HttpRequest request = buildPost(context, url, content, false, "");
        return JsonUtils.fromJsonClass(request.execute(), ApiResponse.class);
    }

    public static ApiResponse uploadEventsSync(Context context, String url, List<Event> events, boolean compress) {
        HttpRequest request = buildEventRequest(context, url, events, compress);
        ApiResponse response = JsonUtils.fromJsonClass(request.execute(), ApiResponse.class);
        // Only a parsed response with code 0 advances the counter. A null or failed response
        // leaves it unchanged.
        if (isSuccess(response)) {
            sequence++;
        }
        return response;
    }

    public static ApiResponse uploadEventsTagged(Context context, String url, List<Event> events, boolean compress, String eventParams) {
        HttpRequest request = buildEventRequestTagged(context, url, events, compress, eventParams);
        ApiResponse response = JsonUtils.fromJsonClass(request.execute(), ApiResponse.class);
        if (isSuccess(response)) {
            sequence++;
        }
        return response;
    }

    public static ApiResponse uploadEvents(Context context, List<Event> events) {
        // The host comes from DomainConfig.pickLogHost, and this path never sends a CL-Eve header.
        String baseUrl = DomainConfig.getRcWarnUrl(DomainConfig.pickLogHost());
        return uploadEventsSync(context, baseUrl, events, true);
    }

    private static HttpRequest buildPost(Context context, String url, String content, boolean compress, String eventParams) {
        HttpRequest request = new HttpRequest(url, HttpRequest.HttpMethod.POST, compress).setContext(context);
        request.setBody(content);
        // An empty eventParams, as passed by buildEventRequest and postSync, means no CL-Eve
        // header is sent.
        if (!TextUtils.isEmpty(eventParams)) {
            request.setHeader("CL-Eve", eventParams);
        }
        long ts = System.currentTimeMillis();
        // The signature is computed from the same content and compress flag used for the body, so
        // the signed length matches what is sent.
        addSignature(request, ts, content, compress);
        return request;
    }

    private static String buildDeviceParams(Context context) {
        // Four EventCounter totals are stored under p1 to p4 and serialized as one JSON object,
        // which buildEventParams sends as "dss".
        HashMap<String, Object> statistics = new HashMap<String, Object>(4);
        statistics.put("p1", EventCounter.getSdkCalls(context));
        statistics.put("p2", EventCounter.getGenerated(context));
        statistics.put("p3", EventCounter.getSavedToDb(context));
        statistics.put("p4", EventCounter.getUploadedEvents(context));
        return new JSONObject(statistics).toString();
    }

    private static List<String> collectEventData(List<AppEvent> events) {
        List<String> data = new ArrayList<>();
        // Order is kept, with one data string per event. A null list throws here.
        for (AppEvent event : events) {
            data.add(event.getEventData());
        }
        return data;
    }


    public static void fetchConfig(Context context, String baseUrl, int aid, int tid, ConfigCallback configCallback) {

        // The check runs before any request is built, so a null callback fails at once with no
        // network call.
        if (configCallback == null) {
            throw new NullPointerException("configCallback can't be null!!!");
        }

        UrlBuilder urlBuilder = new UrlBuilder(baseUrl)
                .addParam("aid", String.valueOf(aid))
                .addParam("tid", String.valueOf(tid));

        // Plain GET with aid and tid in the query and no signature headers. The body text is
        // passed to the callback unchanged.
        HttpRequest request = new HttpRequest(urlBuilder.build(), HttpRequest.HttpMethod.GET).setContext(context);
        request.executeAsync(new Callback<String>() {
            @Override
            public void onSuccess(String s) {
                configCallback.onSuccess(s);
            }

            @Override
            public void onFailure(Throwable throwable) {
                configCallback.onFailure(throwable);
            }
        });
    }

    public static void fetchAppConfig(Context context, String baseUrl, ConfigCallback configCallback) {
        if (configCallback == null) {
            throw new NullPointerException("configCallback can't be null!!!");
        }

        long ts = System.currentTimeMillis();
        UrlBuilder urlBuilder = new UrlBuilder(baseUrl);
        String projectName = AppInfo.getProjectName(context);
        Logger.debug("NetService", "getAppConfig() urlBuilder:" + urlBuilder.build() + ", project:" + projectName);
        // Compressed POST with no body, signed over empty content, so the signed length is 0.
        HttpRequest request = new HttpRequest(urlBuilder.build(), HttpRequest.HttpMethod.POST, true).setContext(context);
        addSignature(request, ts, "", true);
        request.executeAsync(new Callback<String>() {
            @Override
            public void onSuccess(String s) {
                configCallback.onSuccess(s);
            }

            @Override
            public void onFailure(Throwable throwable) {
                configCallback.onFailure(throwable);
            }
        });
    }

    private static void addSignature(HttpRequest request, long ts, String content, boolean compress) {
        int len = 0;
        // Null content keeps len at 0. Uncompressed content is measured with getBytes in the
        // platform default charset, while compressed content uses StringUtils.getByteLength.
        if(content != null) {
            if(!compress) {
                byte[] contentBytes = content.getBytes();
                len = contentBytes.length;
            } else {
                len = StringUtils.getByteLength(content);
            }
        }

        Logger.debug("currentTime: %s, length: %s", String.valueOf(ts), String.valueOf(len));
        String salt = "SIGNING_SALT_PLACEHOLDER";
        // The key is the MD5 of timestamp, salt and length joined as text. For example, ts 1000
        // and len 12 hash the string "1000" + salt + "12".
        String keyStr = (ts + salt + len);
        String key = Md5Util.md5(keyStr);

        request.addHeader("ts", String.valueOf(ts))
                .addHeader("key", key);
    }

    public static boolean isSuccess(ApiResponse response) {
        // A null response counts as failure, as does any nonzero code.
        return response != null && response.getCode() == 0;
    }

    /**
     * 默认上传
     */
    public static ApiResponse uploadEventsDefault(Context context, List<Event> events) {
        // The params are built before the upload, so the "seq" they carry counts only earlier
        // successful uploads.
        String eventParams = buildEventParams(context, events);
        String baseUrl = DomainConfig.getRcUrl();
        return NetService.uploadEventsTagged(context, baseUrl, events, true, eventParams);
    }

    private static HttpRequest buildEventRequest(Context context, String url, List<Event> events, boolean compress) {
        return buildEventRequestTagged(context, url, events, compress, "");
    }

    private static HttpRequest buildEventRequestTagged(Context context, String url, List<Event> events, boolean compress, String eventParams) {
        DeviceInfo deviceInfo = DeviceInfoProvider.getInstance().getDeviceInfo(context);
        Logger.debug("uploadEventNormal deviceInfo: " + deviceInfo);
        // A null list is replaced with an empty one, so the upload still goes out with no events.
        if(events == null) {
            Logger.debug("uploadEventNormal event: " + "null");
            events = new ArrayList<>();
        } else {

            Logger.debug("uploadEventNormal event: " + JsonUtils.toJson(events));
        }

        int tid = AppInfo.getTid(context);
        // aid is derived from tid, so tid must be read first.
        int aid = AppInfo.getAid(context, tid);
        // Because toJson inlines JSON-object strings, any event field holding such a string is
        // sent as a nested object.
        String param = JsonUtils.toJson(new UploadInfo(deviceInfo, events));
        Logger.debug("upload event param: " + param);

        UrlBuilder urlBuilder = new UrlBuilder(url)
                .addParam("aid", String.valueOf(aid))
                .addParam("tid", String.valueOf(tid));

        return buildPost(context, urlBuilder.build(), param, compress, eventParams);
    }

    public static ApiResponse uploadAppEventsSync(Context context, List<AppEvent> events) {
        long ts = System.currentTimeMillis();
        UrlBuilder urlBuilder = new UrlBuilder(DomainConfig.getApiPath(ApiType.UPLOAD));
        Logger.info("uploadAppEventsSync() urlBuilder:" + urlBuilder.build() + ", project:" + AppInfo.getProjectName(context));

        // The body is a JSON array of each event's data string. toJson turns entries starting with
        // "{" into objects.
        List<String> data = collectEventData(events);
        String body = JsonUtils.toJson(data);
        boolean compress = true;

        HttpRequest request = new HttpRequest(urlBuilder.build(), HttpRequest.HttpMethod.POST, compress)
                .setBody(body).setContext(context);
        // This upload goes to the UPLOAD API path, and its result never changes sequence.
        addSignature(request, ts, body, compress);
        return JsonUtils.fromJsonClass(request.execute(), ApiResponse.class);
    }

    public static String buildEventParams(Context context, List<Event> events) {
        DeviceInfo deviceInfo = DeviceInfoProvider.getInstance().getDeviceInfo(context);

        int tid = AppInfo.getTid(context);
        int aid = AppInfo.getAid(context, tid);

        String dss = NetService.buildDeviceParams(context);
        // events must be non-null, since buildRecordParams and the size call below both read it.
        String dtp = NetService.buildRecordParams(context, events);

        Map<String, String> totalData = new HashMap<String, String>();
        totalData.put("aid", String.valueOf(aid));
        // dss and dtp are already JSON text, but mapToJson stores them as escaped string values,
        // not nested objects.
        totalData.put("dss", dss);
        totalData.put("dtp", dtp);
        long savedCount = DBManager.getInstance().countEventsByType(context, "1");

        int size = events.size();
        // This counts saved type-"1" events beyond the current batch. For example, 10 saved with 4
        // sent gives 6, and 3 saved with 4 sent gives 0 rather than a negative value.
        long retryCount = savedCount > size ? savedCount - size : 0;

        totalData.put("ecount", String.valueOf(size));
        totalData.put("recount", String.valueOf(retryCount));
        totalData.put("sdk", "2.7.0");
        totalData.put("seq", String.valueOf(sequence));
        // sdk and os are fixed values that don't depend on the device.
        totalData.put("os", String.valueOf(2));
        totalData.put("udid", deviceInfo.getUniqueDeviceId());

        return JsonUtils.mapToJson(totalData);
    }

    private static String buildRecordParams(Context context, List<Event> events) {
        for (int i = 0; i < events.size(); i++) {
            Event item = events.get(i);
            // 比较结果未被使用
            item.getSourceType().equals(String.valueOf(0));
        }

        HashMap<String, Object> stats = new HashMap<String, Object>(4);
        // The result has the form {"rec": n}, where n is the database count of events with source
        // 0.
        stats.put("rec", DBManager.getInstance().countEventsBySource(context, 0));
        return new JSONObject(stats).toString();
    }

}
