/*
 * Client for a live-show server: it lists rooms, logs a user in and enters a room, fetches the
 * room's stream url, and sends chat and gifts. Every public call queues its work on one
 * single-thread executor, so requests run one at a time in call order and the session fields
 * loginInfo, gameId and playingRoomId are written only there. Each request goes through call,
 * which sends form-encoded pairs, parses the JSON reply with Gson and throws ShowException on a
 * nonzero code. Progress goes out as numbered info events and results through the caller's
 * listener, both posted to the main thread.
 */
package com.tortatix.show.sdk;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.brimemex.xxajh.R;
import com.google.gson.Gson;
import com.tortatix.show.sdk.http.HttpCallBackListener;
import com.tortatix.show.sdk.model.Artist;
import com.tortatix.show.sdk.model.LoginInfo;
import com.tortatix.show.sdk.model.Result;
import com.tortatix.show.sdk.model.Rooms;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShowHelper {
    private static final String TAG = "ShowHelper";
    private static ShowHelper instance;

    /**
     * Read once from a string resource; each request path is appended to it with no separator
     * added.
     */
    private final String baseUrl;
    private final Gson gson = new Gson();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One worker thread orders all requests, so a sendChat queued after doStart sees the room that
     * doStart entered.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private InfoListener infoListener;
    /**
     * Set by a successful login and sent with each gift; empty before any login.
     */
    private String gameId = "";
    private LoginInfo loginInfo;
    /**
     * Non-null once a room's stream url has been handed out; doStop clears it and sendChat
     * requires it.
     */
    private String playingRoomId;

    /**
     * Reply shape for the stream request; its data field holds the stream url.
     */
    private static class Stream extends Result {
        String data;
    }

    private ShowHelper(Context context) {
        baseUrl = context.getString(R.string.live_show_base_url);
    }

    /**
     * Synchronized lazy creation; the application context is used only to read the base url
     * string.
     */
    public static synchronized ShowHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ShowHelper(context.getApplicationContext());
        }
        return instance;
    }

    public void setInfoListener(InfoListener listener) {
        infoListener = listener;
    }

    public void getRoomList(final String gameId, final String page, final String theme, final HttpCallBackListener<Rooms> listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Reports 1020 before the request, 1021 with the rooms on success and 1022 on
                // failure.
                info(1020);
                try {
                    Rooms rooms = call("GET", "rooms", Rooms.class, "gameid", gameId, "page", page, "theme", theme);
                    info(1021, rooms);
                    success(listener, rooms);
                } catch (Exception e) {
                    info(1022);
                    fail(listener, e);
                }
            }
        });
    }

    /** 登录后进入服务器为该用户安排的房间 */
    public void doStart(final String gameId, final String userName, final String token, final HttpCallBackListener<String> listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                info(1000);
                // Empty inputs fail at once with code 1001, and no request is made.
                if (TextUtils.isEmpty(gameId) || TextUtils.isEmpty(userName) || TextUtils.isEmpty(token)) {
                    info(1001);
                    fail(listener, new ShowException(1001, "invalid parameter"));
                    return;
                }
                try {
                    loginInfo = call("POST", "login", LoginInfo.class, "gameid", gameId, "username", userName, "token", token);
                    // gameId is taken over only when login succeeds; a failed login keeps the
                    // previous value.
                    ShowHelper.this.gameId = gameId;
                } catch (Exception e) {
                    // A login failure reports 1003 and stops before any room is entered.
                    info(1003);
                    fail(listener, e);
                    return;
                }
                info(1002, loginInfo);
                // Runs on the same executor task, so the room request follows login with nothing
                // queued in between.
                startRoom(loginInfo.getRoomid(), listener);
            }
        });
    }

    public void doStartByRoomId(final String roomId, final HttpCallBackListener<String> listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Enters a known room without logging in, so loginInfo and gameId keep whatever an
                // earlier doStart set.
                startRoom(roomId, listener);
            }
        });
    }

    public void doStop() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // 1010 is reported only when a room was playing, so repeated stops report nothing.
                if (playingRoomId != null) {
                    playingRoomId = null;
                    info(1010);
                }
            }
        });
    }

    public void sendChat(final String text, final HttpCallBackListener<Result> listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                info(1012);
                try {
                    // Fails with code 1014 before any request when no room has been entered.
                    if (playingRoomId == null) {
                        throw new ShowException(1014, "not in a room");
                    }
                    Result result = call("POST", "chat", Result.class, "roomid", playingRoomId,
                            "uuid", loginInfo == null ? "" : loginInfo.getUuid(), "text", text);
                    info(1013);
                    success(listener, result);
                } catch (Exception e) {
                    info(1014);
                    fail(listener, e);
                }
            }
        });
    }

    public void sendGift(final String token, final String userName, final String roomId, final String giftId, final String giftNum,
                         final String giftCost, final String randomId, final String sign, final HttpCallBackListener<Result> listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                info(1015);
                try {
                    // The caller supplies the room and signature; gameId comes from the last
                    // successful doStart.
                    Result result = call("POST", "gift", Result.class, "gameid", gameId, "token", token, "username", userName,
                            "roomid", roomId, "giftid", giftId, "giftnum", giftNum, "giftcost", giftCost,
                            "randomid", randomId, "sign", sign);
                    info(1016);
                    success(listener, result);
                } catch (Exception e) {
                    info(1017);
                    fail(listener, e);
                }
            }
        });
    }

    /** 取房间艺人, 请求视频流并开始播放; 播放器不在此处绘制, 只报告播放状态 */
    private void startRoom(String roomId, HttpCallBackListener<String> listener) {
        info(1004);
        Artist artist;
        try {
            artist = call("GET", "artist", Artist.class, "roomid", roomId);
        } catch (ShowException e) {
            // A server code of 2 reports 1007 and any other failure 1006; in either case the
            // stream is not requested.
            info(e.code == 2 ? 1007 : 1006);
            fail(listener, e);
            return;
        } catch (Exception e) {
            info(1006);
            fail(listener, e);
            return;
        }
        info(1005, artist);
        try {
            String url = call("GET", "stream", Stream.class, "roomid", roomId).data;
            info(1008, url);
            // The room counts as playing only after the stream url arrives, so a failed stream
            // request leaves playingRoomId as it was.
            playingRoomId = roomId;
            info(1009);
            success(listener, url);
        } catch (Exception e) {
            info(1011);
            fail(listener, e);
        }
    }

    /** 请求服务器, params 为键值交替; code 非 0 时抛出 ShowException */
    private <T extends Result> T call(String method, String path, Class<T> type, String... params) throws IOException, ShowException {
        Uri.Builder query = new Uri.Builder();
        // Pairs are taken two at a time, so six params give three pairs and an unpaired last key
        // is dropped; null values are sent as empty.
        for (int i = 0; i + 1 < params.length; i += 2) {
            query.appendQueryParameter(params[i], params[i + 1] == null ? "" : params[i + 1]);
        }
        // Null when no pair was added, so a GET then gets no '?' and a POST sends an empty body.
        String encoded = query.build().getEncodedQuery();
        // GET carries the pairs in the url; POST sends them as the form body below.
        String url = baseUrl + path + ("GET".equals(method) && encoded != null ? "?" + encoded : "");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            if ("POST".equals(method)) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write((encoded == null ? "" : encoded).getBytes("UTF-8"));
                out.close();
            }
            // HttpURLConnection throws here for error statuses, which reaches the caller as an
            // IOException.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                body.write(buffer, 0, count);
            }
            in.close();
            // An empty body parses to null.
            T result = gson.fromJson(body.toString("UTF-8"), type);
            if (result == null || result.getCode() != 0) {
                // The exception carries the server's code and message, or -1 and the request path
                // when nothing was parsed.
                throw new ShowException(result == null ? -1 : result.getCode(), result == null ? path : result.getMsg());
            }
            return result;
        } finally {
            // Runs on success and failure alike, releasing the connection.
            connection.disconnect();
        }
    }

    private void info(final int what, final Object... param) {
        Log.d(TAG, "info " + what);
        // Posted to the main looper so the listener runs on the UI thread; infoListener is read
        // when the post runs, not when it is queued.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (infoListener != null) {
                    infoListener.onInfo(what, param);
                }
            }
        });
    }

    private <T> void success(final HttpCallBackListener<T> listener, final T t) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.success(t);
            }
        });
    }

    private void fail(final HttpCallBackListener<?> listener, final Exception e) {
        Log.e(TAG, "request failed: " + e);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Server failures pass their ShowException code; other exceptions, such as I/O
                // errors, pass -1.
                listener.fail(e instanceof ShowException ? ((ShowException) e).code : -1, e);
            }
        });
    }

    private static class ShowException extends Exception {
        final int code;

        ShowException(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
