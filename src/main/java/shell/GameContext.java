/*
 * Holds the shell's process-wide state as static fields: request, permission and result codes,
 * preference and parameter key strings, screen size, storage paths, startup flags, and shared
 * instances of the game's views, SDK objects and helpers. FreeView reads CONTEXT, WIDTH and
 * HEIGHT, and GameCGPlayer reads CONTEXT, SHELL_SP, HANDLER, WIDTH and HEIGHT, so those must be
 * assigned before either class is used. Nothing here synchronizes access, so each field simply
 * holds the value written last.
 */
package shell;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import shell.nebula.FreeView;
import shell.nebula.GameCGPlayer;
import shell.nebula.GameEditBoxAndImm;
import shell.nebula.GameSensorEventListener;
import shell.nebula.GameVideoPlayer;
import shell.nebula.GameWebView;
import shell.nebula.opengles.NebulaGameGLSurfaceView;
import shell.nebula.task.VersionCheckAndDownload;
import shell.thirdpart.AnalyticsSDK;
import shell.thirdpart.ChannelSDK;

/**
 * Every member is static, so all readers share one copy of each value.
 */
public class GameContext {

    public static final String DEVICE_GT_I9100 = "GT-I9100";

    public static int CIVIC_TYPE = -1;

    /**
     * 相机请求
     */
    public static final int INTENT_REQUEST_CODE_IMAGE_FROM_ALBUM = 0xE401;
    /**
     * The three request codes differ from each other and from the permission codes below, so each
     * code identifies one request.
     */
    public static final int INTENT_REQUEST_CODE_VIDEO_FROM_ALBUM = 0xE402;
    public static final int INTENT_REQUEST_CODE_IMAGE_CROP = 0xE403;

    public static boolean IS_TAKE_PIC = false;

    /**
     * 游戏是否制作了 Apk 扩展包资源
     */
    public static boolean MEDIA_NO = false;

    public static final int START = 0;
    public static final int ONGOING = 1;
    public static final int FINISH = 2;
    public static String SCREEN_TYPE = "1";
    public static int ORIENTATION;

    /**
     * 选择图片类型
     */
    public static int SELECT_IMAGE_TYPE;
    // 头像裁切
    public static int IMG_SQUARE_W_SMALL = 256;
    /**
     * The large sizes are four times the small ones: 256 to 1024 for the square, and 512×288 to
     * 2048×1152 for the rectangle, which keeps both rectangle sizes at 16:9.
     */
    public static float IMG_SQUARE_W = 1024;
    // 大图
    public static int IMG_RECTANGLE_W_SMALL = 512;
    public static int IMG_RECTANGLE_H_SMALL = 288;
    public static int IMG_RECTANGLE_W = 2048;
    public static int IMG_RECTANGLE_H = 1152;

    /**
     * FreeView reads these for its 16:9 box and drag bounds, and GameCGPlayer reads them for movie
     * scaling. They stay 0 until assigned, and in GameCGPlayer a zero value makes the scale
     * infinite instead of throwing.
     */
    public static float WIDTH;//屏幕的宽度
    public static float HEIGHT;//屏幕的高度
    public static final String S_FORCEAPK_NAME = "force.apk";
    /**
     * 保存图片的名称
     */
    public static String SELECT_IMAGE_SAVE_NAME = "";
    /**
     * 选取照片保存手机路径
     */
    public static String SELECT_IMAGE_TAKE_PHOTO_PATH = "";
    /**
     * 截图名字
     */
    public static String SCREEN_SAVE_NAME = "test.png";
    /**
     * 游戏内部目录
     */
    public static String PATH_APP_INSIDE = "";
    /**
     * 游戏外部目录
     */
    public static String PATH_EXTERNAL_STORAGE = "";
    /**
     * 扩展包目录
     */
    public static String PATH_OBB = "";

    /**
     * 外部存储的临时目录
     */
    public static String PATH_EXTERNAL_STORAGE_TEMP = "";
    /**
     * 下载安装包的目录
     */
    public static String PATH_APK_INSTALL = "";

    public static File FILE_SDCARD_RES;

    public static int DOWNLOAD_MEDIA_TYPE;

    /**
     * 渲染器实例
     */
    public static NebulaGameGLSurfaceView GAME_VIEW;
    /**
     * webview实例
     */
    public static GameWebView GAME_WEB_VIEW;
    /**
     * 可拖动的webview容器实例
     */
    public static FreeView GAME_FREE_VIEW;
    /**
     * GameVideoPlayer实例
     */
    public static GameVideoPlayer VIDEO_VIEW;


    /**
     * 开场动画实例
     */
    public static GameCGPlayer GAME_CG_PLAYER;
    /**
     * 编辑框实例
     */
    public static GameEditBoxAndImm GAME_EDIT_BOX_AND_IMM;

    /**
     * 主Activity实例
     */
    public static Activity CONTEXT;
    public static String KEY_CONFIG_PUSH_APPID = "push_appId";
    public static String KEY_CONFIG_PUSH_APPKEY= "push_appkey";
    /**
     * On a first start, GameCGPlayer posts its delayed skip unlock to this handler, so it must be
     * set before the movie's surface is created.
     */
    public static Handler HANDLER;
    /**
     * 游戏引擎是否初始化完毕
     */
    public static boolean GAME_ENGINE_INIT_COMPLETED = false;

    /**
     * 是否初始化成功
     */
    public static boolean SDK_INIT_SUCCESS = false;
    /**
     * This flag is independent of SDK_INIT_SUCCESS, and both start false, so "neither set" is a
     * state of its own.
     */
    public static boolean SDK_INIT_FAIL=false;
    /**
     * 是否可以初始化游戏
     */
    public static boolean CAN_INIT_GAME = false;
    /**
     * 是否可以渲染引擎数据
     */
    public static boolean CAN_RENDER_FRAME = false;


    public static GameSensorEventListener GAME_SENSOR_EVENT_LISTENER;

    public static AnalyticsSDK ANALYTICS_SDK;

    public static RelativeLayout GAME_WELCOME_LAYOUT;

    public static final int PERMISSION_EXTERNAL_STORAGE = 0xE501;
    public static final int PERMISSION_START_RECORDING = 0xE502;
    public static final int PERMISSION_OPEN_MIC = 0xE503;
    public static final int PERMISSION_OPEN_CAMERA = 0xE504;

    /**
     * 录音和播放视频path
     */
    public static final String KEY_PARAM_RECORDING_PATH = "recordingPath";
    public static final String KEY_PARAM_VIDEO_PATH = "videoPath";

    /**
     * 帧率
     */
    public static int FPS = 40;

    public static boolean NEED_SHOW_ANNOUNCEMENT = false;
    /**
     * Stays null until assigned, so readers must check for null before use.
     */
    public static HashMap<String, String> DEVICE_INFO = null;

    public static String shareLink = "";

    public static ChannelSDK SDK;
    public static int CHANNEL_ID;
    public static String CHANNEL_BI_KEY = "";
    public static String CHANNEL_SUB = "";

    public static final byte SHARE_TO_WX = 1;
    public static final byte SHARE_TO_WXM = 2;
    public static final byte SHARE_TO_SINA = 3;
    public static String SHARE_TITLE = "";
    public static String SHARE_CONTENT = "";
    public static int SHARE_TYPE;

    public static boolean GAME_LOGIN = false;
    public static boolean USER_LOGIN = false;

    /**
     * 回调地址
     */
    public static String HTTP_REQUEST_URL = "";

    /**
     * 关闭应用时是否守护
     */
    public static boolean GUARD_STATUS_ON_RESUME = false;

    /**
     * 游戏的资源类型
     */
    public static GameResType GAME_RES_TYPE = GameResType.RES_FULL_IN_APP;

    public static String NEW_DEVICE_ID="";

    public static int BATTERY_LEVEL;

    public static BroadcastReceiver BATTERY_BROADCAST_RECEIVER;

    /**
     * Each constant carries its own int code, and lookups match that code rather than the ordinal.
     */
    public enum GameResType {

        /**
         * Codes 0 to 3 equal the ordinals, but the lookup reads the stored code, so reordering the
         * constants would not change results.
         */
        RES_CDN(0), RES_FULL_IN_APP(1), RES_OBB(2), RES_BEFOREHAND(3);

        private int type;

        GameResType(int type) {
            this.type = type;
        }

        /**
         * Scans every constant and returns the first whose code matches. For example, 2 gives
         * RES_OBB, while an unknown value such as 7 gives null, which callers must handle.
         */
        public static GameResType getGameResType(int type) {
            for (GameResType t : GameResType.values()) {
                if (t.type == type) {
                    return t;
                }
            }
            return null;
        }
    }

    /**
     * GameCGPlayer's one-argument constructor and its surfaceCreated read and write this, so it
     * must be set before a player is built.
     */
    public static SharedPreferences SHELL_SP;
    public static final String KEY_SP_MEDIA1_MD5 = "media1Md5";
    public static final String KEY_SP_MEDIA2_MD5 = "media2Md5";
    public static final String KEY_SP_DOWNLOAD_ZIP_FLAG = "download_zip_flag";
    public static final String KEY_SP_FORCE_MD5 = "forceMd5";
    public static final String KEY_SP_VERSION_NUM = "versionNum";
    public static final String KEY_SP_REPAIR = "GAME_REPAIR";

    public static final int SETTING_OPEN_GPS_RESULT_CODE = 0x41;

    /**
     * 下载进度值
     */
    public static int I_PROGRESS_VALUE = 0;

    public static final String KEY_PARAM_SHOW_VERSION = "showVersion";


    public static final String KEY_PARAM_PROGRESS_TIP = "progressTip";

    /**
     * Key strings are matched exactly, so a reader must use each value as written here, including
     * its spelling.
     */
    public static final String KEY_PARAM_DIALOG_TYPE = "dailogType";
    public static final String KEY_PARAM_DIALOG_UPDATE_SIZE = "updateSize";

    public static final String KEY_PARAM_UPDATE_TYPE = "updateType";
    /**
     * 当前资源版本
     */
    public static final String KEY_PARAM_RES_CUR_VERSION = "resCurVersion";
    /**
     * 即将进入的版本
     */
    public static final String KEY_PARAM_RES_UP_VERSION = "resUpVersion";

    public static final String KEY_CONFIG_MEDIA_NO = "media_no";

    public static AlertDialog DIALOG_REPAIR;

    public static VersionCheckAndDownload TASK_VERSION_AND_DOWNLOAD;

    /**
     * The reference is final, but the set starts empty and any code can add or remove names.
     */
    public static final Set<String> SCRIPT_APP_NAMES = new HashSet<String>();

    public static boolean LEBIAN_PLATFORM=false;

    public static boolean SPEECH_TRANSLATE=true;


}
