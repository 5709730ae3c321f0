/*
 * Drives a live-show SDK through ShowHelper and reports its results to native game code. execute
 * posts each requested Behavior to GameContext.HANDLER, where the matching private method calls
 * the SDK with positional string parameters. Results go back through the native SetGirlRoomInfo
 * and SetGirlInfo, always queued with GAME_VIEW.runOnGLThread. Shared static state links the
 * steps: setInfoListener must be registered first so that login event 1002 can fill mUUID, which
 * sendGift later signs with, and play events 1009–1011 keep ON_PLAYING current for other code to
 * read.
 */
package shell.thirdpart;

import android.text.TextUtils;

import com.tortatix.show.sdk.InfoListener;
import com.tortatix.show.sdk.ShowHelper;
import com.tortatix.show.sdk.http.HttpCallBackListener;
import com.tortatix.show.sdk.model.Artist;
import com.tortatix.show.sdk.model.ArtistData;
import com.tortatix.show.sdk.model.LoginInfo;
import com.tortatix.show.sdk.model.Result;
import com.tortatix.show.sdk.model.RoomData;
import com.tortatix.show.sdk.model.Rooms;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shell.GameContext;

public class LiveShow173 {
    /**
     * Gate for the whole class: when false, execute and setInfoListener return at once and nothing
     * reaches the SDK.
     */
    private static boolean IS_OPEN = true;
    /**
     * Set true by event 1009 and false by events 1010 and 1011 in the info listener; nothing else
     * in this class writes it.
     */
    public static boolean ON_PLAYING = false;
    /**
     * Empty until the info listener sees event 1002 and copies the LoginInfo uuid here; sendGift
     * signs with whatever value it holds at that moment.
     */
    private static String mUUID = "";
    /**
     * Passed as the game id to getRoomList and doStart, and as the DES key to DESUtil.getSign in
     * sendGift.
     */
    public static String GAMEID = "10356";

    /**
     * Selects which SDK call execute runs; each value expects a fixed count of positional
     * parameters, listed at its handler.
     */
    public enum Behavior {
        DO_LOGIN,
        DO_START,
        DO_STOP,
        SEND_MSG,
        SEND_GIFT,
        GET_ROOM_LIST
    }

    /**
     * Returns right away; the work runs later on the thread behind GameContext.HANDLER, so a
     * caller gets no result and sees no exception from the SDK call.
     */
    public static void execute(final Behavior behavior, final String... param) {
        if (!IS_OPEN) {
            return;
        }

        // The switch runs inside the posted Runnable, so behavior and param are read when the
        // handler gets to it, not when execute is called.
        GameContext.HANDLER.post(new Runnable() {
            @Override
            public void run() {
                switch (behavior) {
                    case DO_START:
                        doStart(param);
                        break;
                    case DO_STOP:
                        doStop();
                        break;
                    case SEND_MSG:
                        sendChat(param);
                        break;
                    case SEND_GIFT:
                        sendGift(param);
                        break;
                    case GET_ROOM_LIST:
                        getRoomList(param);
                        break;
                }
            }
        });
    }

    /**
     * Needs param[0] = theme and param[1] = page; note that ShowHelper takes them in the other
     * order, page before theme.
     */
    private static void getRoomList(String[] param) {
        String theme = param[0];
        String page = param[1];

        ShowHelper.getInstance(GameContext.CONTEXT).getRoomList(GAMEID, page, theme, new HttpCallBackListener<Rooms>() {
            @Override
            public void success(Rooms roomsResult) {
                List<RoomData> roomList = roomsResult.getRooms();
                JSONArray jsonArray = new JSONArray();
                // Rooms with an empty uuid are dropped from the JSON; each kept room becomes an
                // object with the keys Roomid, Roomname, Nick, Uuid and Theme.
                for (RoomData roomData : roomList) {
                    if (TextUtils.isEmpty(roomData.getUuid())) {
                        continue;
                    }
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("Roomid", roomData.getRoomid());
                        jsonObject.put("Roomname", roomData.getRoomname());
                        jsonObject.put("Nick", roomData.getNick());
                        jsonObject.put("Uuid", roomData.getUuid());
                        jsonObject.put("Theme", roomData.getTheme());
                        jsonArray.put(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                final String roomDataJsons = jsonArray.toString();
                // Tests the unfiltered list, not the JSON: with 3 rooms of which 1 lacks a uuid, a
                // 2-entry array is sent, with 3 all lacking uuids "[]" is still sent, and with 0
                // rooms nothing is sent at all.
                if (!roomList.isEmpty()) {
                    GameContext.GAME_VIEW.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            SetGirlRoomInfo(1021, roomDataJsons);
                        }
                    });
                }
            }

            @Override
            public void fail(int code, Throwable throwable) {
                // On failure a one-element array with every field empty is built so the native
                // side still gets the same JSON shape.
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("Roomid", "");
                    jsonObject.put("Roomname", "");
                    jsonObject.put("Nick", "");
                    jsonObject.put("Uuid", "");
                    jsonObject.put("Theme", "");
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final String roomDataJsons = jsonArray.toString();
                GameContext.GAME_VIEW.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reports through SetGirlInfo with code 1022, the same code the info
                        // listener uses for a failed room-list fetch.
                        SetGirlInfo(1022, roomDataJsons);
                    }
                });
            }
        });
    }

    /**
     * Needs param[0] = token, param[1] = userName and param[2] = roomId; the SDK's results are
     * ignored here.
     */
    private static void doStart(String[] param) {
        String token = param[0];
        String userName = param[1];
        String roomId = param[2];

        // An empty or null roomId starts play by game and user, passing userName before token;
        // otherwise the room id alone is used and token and userName are not sent.
        if (TextUtils.isEmpty(roomId)) {
            ShowHelper.getInstance(GameContext.CONTEXT).doStart(GAMEID, userName, token, new HttpCallBackListener<String>() {
                @Override
                public void success(String s) {
                }

                @Override
                public void fail(int code, Throwable throwable) {
                }
            });
        } else {
            ShowHelper.getInstance(GameContext.CONTEXT).doStartByRoomId(roomId, new HttpCallBackListener<String>() {
                @Override
                public void success(String s) {
                }

                @Override
                public void fail(int code, Throwable throwable) {
                }
            });
        }
    }

    /**
     * Stops play in the SDK, then at once sends native code 1010 with an all-empty room object,
     * the same code the listener emits on a stop event.
     */
    private static void doStop() {
        ShowHelper.getInstance(GameContext.CONTEXT).doStop();

        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Roomid", "");
            jsonObject.put("Roomname", "");
            jsonObject.put("Nick", "");
            jsonObject.put("Uuid", "");
            jsonObject.put("Theme", "");
            jsonArray.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String data = jsonArray.toString();
        GameContext.GAME_VIEW.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                SetGirlInfo(1010, data);
            }
        });
    }

    /**
     * Needs only param[0], the chat text; success and failure are ignored.
     */
    private static void sendChat(String[] param) {
        String chat = param[0];

        ShowHelper.getInstance(GameContext.CONTEXT).sendChat(chat, new HttpCallBackListener<Result>() {
            @Override
            public void success(Result result) {
            }

            @Override
            public void fail(int code, Throwable throwable) {
            }
        });
    }

    /**
     * Needs seven parameters in this order: token, userName, roomId, giftId, giftNum, giftCost,
     * randomId.
     */
    private static void sendGift(String[] param) {
        String token = param[0];
        String userName = param[1];
        String roomId = param[2];
        String giftId = param[3];
        String giftNum = param[4];
        String giftCost = param[5];
        String randomId = param[6];

        // GAMEID serves as the DES key, and mUUID, randomId and roomId fill getSign's game, token
        // and room slots; before login mUUID is empty, so the signed text starts with "/", and a
        // failed encryption passes a null sign to the SDK.
        String sign = DESUtil.getSign(GAMEID, mUUID, randomId, roomId);

        ShowHelper.getInstance(GameContext.CONTEXT).sendGift(token, userName, roomId, giftId, giftNum,
                giftCost, randomId, sign, new HttpCallBackListener<Result>() {
                    @Override
                    public void success(Result result) {
                    }

                    @Override
                    public void fail(int code, Throwable throwable) {
                    }
                });
    }

    /**
     * Registers one listener that turns every SDK event code into a text or JSON payload and
     * forwards the pair to native code.
     */
    public static void setInfoListener() {
        if (!IS_OPEN) {
            return;
        }
        ShowHelper.getInstance(GameContext.CONTEXT).setInfoListener(new InfoListener() {
            @Override
            public void onInfo(final int what, Object... param) {
                // Codes not listed in the switch still reach native code, with an empty string as
                // data.
                String info = "";
                switch (what) {
                    case 1000:
                        info = "开始登录";
                        break;
                    case 1001:
                        info = "参数错误";
                        break;
                    case 1002:
                        // Assumes param[0] is a LoginInfo; its uuid is kept in mUUID for later
                        // gift signatures.
                        info = "登录成功" + "\n" + (LoginInfo) param[0];
                        mUUID = ((LoginInfo) param[0]).getUuid();
                        break;
                    case 1003:
                        info = "登录失败";
                        break;

                    case 1004:
                        info = "开始获取艺人信息";
                        break;
                    case 1005:
                        // For an artist event the payload is JSON with Nick, Roomid, Roomname and
                        // Uuid rather than a status text.
                        ArtistData artistData = ((Artist) param[0]).getData();
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("Nick", artistData.getNick());
                            jsonObject.put("Roomid", artistData.getRoomid());
                            jsonObject.put("Roomname", artistData.getRoomname());
                            jsonObject.put("Uuid", artistData.getUuid());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        info = jsonObject.toString();
                        break;
                    case 1006:
                        info = "获取艺人失败";
                        break;
                    case 1007:
                        info = "此房间没有艺人";
                        break;

                    case 1008:
                        info = "请求播放" + "\n" + (String) param[0];
                        break;
                    case 1010:
                        // ON_PLAYING is updated before the post, so Java readers see the new state
                        // even before the native side is told.
                        ON_PLAYING = false;
                        info = "播放停止";
                        break;
                    case 1009:
                        ON_PLAYING = true;
                        info = "播放开始";
                        break;
                    case 1011:
                        ON_PLAYING = false;
                        info = "播放失败";
                        break;

                    case 1012:
                        info = "发送消息";
                        break;
                    case 1013:
                        info = "发送消息成功";
                        break;
                    case 1014:
                        info = "发送消息失败";
                        break;

                    case 2000:
                        info = "请求一次心跳";
                        break;
                    case 2001:
                        info = "请求一次心跳成功";
                        break;
                    case 2002:
                        info = "请求一次心跳失败";
                        break;
                    case 2003:
                        info = "请求自动心跳";
                        break;
                    case 2004:
                        info = "心跳失败超过最大次数";
                        break;
                    case 1015:
                        info = "发送礼物";
                        break;
                    case 1016:
                        info = "发送礼物成功";
                        break;
                    case 1017:
                        info = "发送礼物失败";
                        break;
                    case 5000:
                        info = "加载so包出错";
                        break;
                    case 3000:
                        info = "视频源重新加载";
                        break;
                    case 3001://视频源重新加载失败次数太多
                        info = "视频源重新加载失败次数太多";
                        break;
                    case 4002:
                        info = "播放器缓冲开始";
                        break;
                    case 4003:
                        info = "播放器缓冲结束";
                        break;
                    case 4004:
                        info = "播放器音频渲染开始";
                        break;
                    case 4005:
                        info = "房间主播改变";
                        break;
                    case 4006:
                        info = "房间主播下麦";
                        break;
                    case 4007:
                        info = "房间主播检测停止";
                        break;
                    case 4001:
                        info = "流文件已播放结束eof";
                        break;
                    case 1018:
                        info = "获取消息成功" + "\n" + (String) param[0];
                        break;
                    case 1019:
                        info = "获取消息失败";
                        break;
                    case 1020:
                        info = "开始获取房间列表";
                        break;
                    case 1021:
                        info = "获取房间列表成功" + "\n" + (Rooms) param[0];
                        break;
                    case 1022:
                        info = "获取房间列表失败";
                        break;
                }
                // info is copied to a final local because the anonymous Runnable can only capture
                // final or effectively final values.
                final String data = info;
                // Every event, known or not, ends in one SetGirlInfo call on the GL thread with
                // the original code, so native code can switch on the same numbers.
                GameContext.GAME_VIEW.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                    SetGirlInfo(what, data);
                    }
                });
            }
        });
    }

    /**
     * Native receiver for the room-list JSON; this class calls it only from runOnGLThread.
     */
    public static native void SetGirlRoomInfo(int info, String data);

    /**
     * Native receiver for event codes and their payloads; this class calls it only from
     * runOnGLThread.
     */
    public static native void SetGirlInfo(int info, String data);
}
