/*
 * Wraps one HttpURLConnection for a single GET or POST call and reports slow or failed calls to
 * the SDK's event reporting. The constructor opens and configures the connection, and builder
 * methods set headers, body and context. execute and executeAsync both run executeRequest. It
 * picks a GET, plain-body or multipart send, reads the reply through readResponse and disconnects
 * in a finally block. A failure is stored in error and handed, on the main thread, to the callback
 * and to reportMonitor. A connection step taking 3 seconds or more is reported through
 * trackHighLatency.
 */
package com.tortatix.dfga.sdk.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.tortatix.dfga.sdk.utils.AppInfo;
import com.tortatix.dfga.sdk.report.EventReporter;
import com.tortatix.dfga.sdk.utils.ExceptionUtil;
import com.tortatix.dfga.sdk.utils.Logger;
import com.tortatix.dfga.sdk.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpRequest {

    public enum HttpMethod {
        POST,GET
    }

    private Handler mainHandler;

    /**
     * Shared by all instances. The pool has two core threads, no upper bound and a
     * SynchronousQueue that holds nothing, so each submit with no idle thread starts a new thread.
     * Threads beyond the two core ones end after 60 idle seconds.
     */
    private static Executor EXECUTOR = new ThreadPoolExecutor(2,
            Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
            new SynchronousQueue<>(),
            new NamedThreadFactory("DfgaHttp-Thread"));

    private HttpURLConnection connection;
    /**
     * The failure of the open or of the request, which async callers get through onFailure.
     */
    private Exception error;

    /**
     * Set only by executeAsync; it stays null for a synchronous execute, which the failure path in
     * executeRequest checks before calling it.
     */
    private Callback<String> callback;
    /**
     * A non-empty list here or in formFields switches a POST from sendBody to sendMultipart.
     */
    private List<Pair<String, String>> multipartPaths = new ArrayList<>();
    private List<Pair<String, String>> formFields = new ArrayList<>();
    private String body = "";
    /**
     * When false, the request summary and the request and response headers are not logged.
     */
    private boolean logEnabled = true;
    private Context context;

    public HttpRequest(String url, HttpMethod httpMethod, boolean compress) {
        this(url, httpMethod);
        if (connection == null) {
            return;
        }
        if (compress) {
            connection.setRequestProperty("Content-Encoding", "gzip");
        }
        // The compressed form sets Content-Encoding to gzip, which sendBody reads back to decide
        // whether to gzip the body.
        connection.setRequestProperty("Content-Type", compress ? "application/x-gzip;charset=UTF-8;" : "application/x-www-form-urlencoded;charset=UTF-8;json");
    }

    public HttpRequest(String url, HttpMethod httpMethod) {
        try {
            // Created before the connection opens, so callbacks can still be posted to the main
            // thread when opening fails.
            mainHandler = new Handler(Looper.getMainLooper());
            // Any failure here leaves connection null and execute() returns an empty string
            // instead of throwing; executeAsync calls onFailure with it.
            connection = openConnection(url);

            // Only POST enables output; any method value other than GET is treated as POST.
            if (httpMethod == HttpMethod.GET) {
                connection.setRequestMethod("GET");
            } else {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
            }

            connection.setUseCaches(false);
        } catch (IOException e) {
            error = e;
            e.printStackTrace();
        } catch (Exception e) {
            error = e;
            Logger.error(ExceptionUtil.getStackTrace(e));
        }
    }

    /**
     * Without a context, exceptions and non-200 statuses are not passed to reportMonitor.
     */
    public HttpRequest setContext(Context context) {
        this.context = context;
        return this;
    }

    public HttpRequest setBody(String body) {
        this.body = body;
        return this;
    }

    /**
     * Ignored when opening failed. setHeader replaces a header's values, while addHeader appends
     * another value.
     */
    public HttpRequest setHeader(String key, String value) {
        if (connection != null) {
            connection.setRequestProperty(key, value);
        }
        return this;
    }

    public HttpRequest addHeader(String key, String value) {
        if (connection != null) {
            connection.addRequestProperty(key, value);
        }
        return this;
    }

    public String execute() {
        String result = executeRequest();
        Logger.debug("request raw content: " + result);
        return result;
    }

    /**
     * Async results and failures are delivered on the main thread; a failure calls onFailure only.
     */
    public void executeAsync(Callback<String> callback) {
        this.callback = callback;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on an executor thread, where executeRequest blocks through connecting,
                // writing and reading.
                final String result = executeRequest();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A request that failed has had its onFailure from executeRequest.
                        if (error == null) {
                            HttpRequest.this.callback.onSuccess(result);
                        } else if (connection == null) {
                            HttpRequest.this.callback.onFailure(error);
                        }
                    }
                });
            }
        });
    }

    private void writeString(DataOutputStream outputStream, String string) throws IOException {
        outputStream.write(string.getBytes("utf8"));
    }

    private void postToMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * Latency is measured in milliseconds from beginTime. For example, a getResponseCode step
     * taking 3200 ms reports event 2009 with tag "getResponseCode", the URL and latency "3200".
     */
    private void trackHighLatency(String tag, long beginTime) {
        long latency = System.currentTimeMillis() - beginTime;
        Logger.debug("trackHighLatencyRequest() method:" + tag + ", latency:" + latency);

        // 耗时达到3秒则上报
        if (latency >= 3000L) {
            int appId = AppInfo.getAppId(context);

            String clEve = "";
            String originUrl = "";
            if (connection != null) {
                clEve = connection.getRequestProperty("CL-Eve");
                originUrl = connection.getURL().toString();
            }

            Map<String, String> extraParams = new HashMap<>();
            if (!TextUtils.isEmpty(clEve)) {
                // Backslashes are stripped from the CL-Eve header value before it is attached.
                clEve = clEve.replace("\\", "");
                extraParams.put("CL-Eve", clEve);
            }
            extraParams.put("url", originUrl);
            extraParams.put("latency", String.valueOf(latency));

            EventReporter.getInstance().reportEvent(context, appId, String.valueOf(2009), tag, extraParams);
        }
    }

    /**
     * 请求没有正常响应了，则监控
     *
     * @param errCode 错误码
     * @param extraParams 可带上请求发送前的参数
     */
    private void reportMonitor(String errCode, Map extraParams) {
        int appId = AppInfo.getAppId(context);

        String clEve = "";
        String originUrl = "";
        if (connection != null) {
            clEve = connection.getRequestProperty("CL-Eve");
            originUrl = connection.getURL().toString();
        }

        if (extraParams == null) {
            extraParams = new HashMap();
        }
        if (!TextUtils.isEmpty(clEve)) {
            clEve = clEve.replace("\\", "");
            extraParams.put("CL-Eve", clEve);
        }

        // Requests with no URL, or to either log host, are only logged and never reported.
        if (TextUtils.isEmpty(originUrl) ||
                originUrl.contains(DomainConfig.getLog1Host()) ||
                originUrl.contains(DomainConfig.getLog2Host())) {
            Logger.error("monitor fail, url = " + originUrl);
            return;
        }

        // The error code is sent as text. Exceptions caught in executeRequest pass "" with the
        // exception text under stackTrace, while readResponse passes the HTTP status.
        EventReporter.getInstance().reportRequestFailure(context, appId, originUrl, String.valueOf(errCode), "", "", "", extraParams, 2);
    }

    private String executeRequest() {
        if (connection == null) {
            return "";
        }
        try {
            if (logEnabled) {
                Logger.verbose("request %s sent:%s mBody:%s mMultipartPathList:%d, %d",
                        connection.getRequestMethod(),
                        connection.getURL().toString(),
                        body,
                        multipartPaths.size(),
                        formFields.size());
            }

            String result;
            // Dispatch uses the method set in the constructor. A POST with form fields or
            // multipart paths goes multipart; otherwise the body is sent as it is.
            if (connection.getRequestMethod().equals("GET")) {
                result = sendGet();
            } else if (connection.getRequestMethod().equals("POST")) {
                if (multipartPaths.size() > 0 || formFields.size() > 0) {
                    result = sendMultipart();
                } else {
                    result = sendBody();
                }
            } else {
                return "";
            }
            return result;
        } catch (final Exception exception) {
            // Set on the worker thread before "" is returned, so the runnable posted by
            // executeAsync sees it and does not call onSuccess.
            error = exception;
            exception.printStackTrace();
            Logger.warn("dfga http error :" + exception.getMessage());

            // Posted so the callback and the monitoring run on the main thread, the same as
            // success results.
            postToMainThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onFailure(exception);
                    }

                    if (context != null) {
                        Map extraParams = new HashMap<>();
                        extraParams.put("stackTrace", exception.toString());
                        reportMonitor("", extraParams);
                    }
                }
            });
        } finally {
            // Runs after both success and failure.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return "";
    }

    private String readResponse(String logRequestHeader) throws IOException {
        long startTime = System.currentTimeMillis();
        // getResponseCode blocks until the status line arrives, so the latency check covers the
        // wait for the server.
        int code = connection.getResponseCode();
        trackHighLatency("getResponseCode", startTime);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        InputStream inputStream;
        // For status 400 and up the body is readable only through getErrorStream. That stream can
        // be null when the server sent no body, and the method then returns "".
        if (code >= 400) {
            inputStream = connection.getErrorStream();
        } else {
            inputStream = connection.getInputStream();
        }

        if (inputStream == null) {
            Logger.error("inputStream is null and code is " + code);
            return "";
        }

        // Reads in 2048-byte chunks until end of stream, then decodes the whole body as UTF-8 at
        // once, so multi-byte characters split across chunks stay intact.
        byte[] data = new byte[2048];
        int len;
        while ((len = inputStream.read(data, 0, data.length)) != -1) {
            byteArrayOutputStream.write(data, 0, len);
        }

        logResponseHeaders();

        byte[] targetArray = byteArrayOutputStream.toByteArray();
        String originString = new String(targetArray, "utf8");
        String requestUrl = connection.getURL().toString();

        // Any status other than 200, including other 2xx codes, is reported when a context is set;
        // the body is still returned.
        if (code != 200 && context != null) {
            reportMonitor(String.valueOf(code), null);
        }

        Logger.verbose("httpCode = " + code + ", url = " + requestUrl);

        return originString;
    }

    private String logRequestProperties() {
        if (!logEnabled) {
            return "";
        }
        Map<String, List<String>> props = connection.getRequestProperties();
        Iterator<Map.Entry<String, java.util.List<String>>> it = props.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, java.util.List<String>> item = it.next();
            for (String value : item.getValue()) {
                Logger.info("%s: %s", item.getKey(), value);
            }
        }
        return String.valueOf(props);
    }

    private HttpURLConnection openConnection(String url) throws IOException {
        URL urlObj = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
        conn.setDoInput(true);
        conn.setRequestProperty("Connection", "Keep-Alive");
        // Five-second limits apply to connecting and to each read; a timeout surfaces as an
        // exception caught in executeRequest.
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        return conn;
    }

    private String logResponseHeaders() {
        if (!logEnabled) {
            return "";
        }
        Map<String, List<String>> headers = connection.getHeaderFields();
        if (headers != null) {
            Set<String> keys = headers.keySet();
            for (String key : keys) {
                List<String> headerValues = connection.getHeaderFields().get(key);
                for (String value : headerValues) {
                    Logger.debug("%s: %s", key, value);
                }
            }
        }
        return String.valueOf(headers);
    }

    private String sendBody() throws IOException {
        String logRequestHeader = logRequestProperties();
        long startTime = System.currentTimeMillis();
        // getOutputStream connects the connection if needed, so the tracked latency includes the
        // connect.
        OutputStream outputStream = connection.getOutputStream();
        trackHighLatency("getOutputStream", startTime);
        String contentEncoding = connection.getRequestProperty("Content-Encoding");
        if (contentEncoding != null && contentEncoding.equals("gzip")) {
            outputStream.write(StringUtils.gzip(body));
        } else {
            outputStream.write(body.getBytes());
        }
        return readResponse(logRequestHeader);
    }

    private String sendMultipart() throws IOException {
        boolean multipart = multipartPaths.size() > 0 || formFields.size() > 0;
        if (multipart) {
            String boundary = generateBoundary();
            // Replaces the Content-Type set in the constructor, so the server can find the random
            // boundary.
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
            writeMultipartFields(boundary, outputStream);
            // The closing delimiter is the boundary with "--" on both sides.
            writeString(outputStream, "--" + boundary + "--");
            outputStream.flush();
        }
        return readResponse(logRequestProperties());
    }

    private void writeMultipartFields(String boundary, DataOutputStream outputStream) throws IOException {
        int fieldCount = formFields.size();
        for (int i = 0; i < fieldCount; i++) {
            Pair<String, String> item = formFields.get(i);
            // Each field is written as a delimiter line, a Content-Disposition header naming the
            // field, a blank line and the value, each ending in CRLF.
            writeString(outputStream, "--" + boundary + "\r\n");
            writeString(outputStream, "Content-Disposition: form-data; name=\"" + item.first + "\"\r\n");
            writeString(outputStream, "\r\n");
            writeString(outputStream, item.second);
            writeString(outputStream, "\r\n");
            outputStream.flush();
        }
    }

    private String sendGet() throws IOException {
        return readResponse(logRequestProperties());
    }

    private static String generateBoundary() {
        Random random = new Random();
        // 16 random bytes Base64-encode, with NO_WRAP and no line breaks, to 24 characters ending
        // in "==".
        byte[] boundaryChars = new byte[16];
        random.nextBytes(boundaryChars);
        return Base64.encodeToString(boundaryChars, Base64.NO_WRAP);
    }
}
