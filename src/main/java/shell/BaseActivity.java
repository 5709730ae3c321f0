/*
 * Hosts the game. onCreate fills the shared GameContext statics (context, main-thread handler,
 * preferences, screen size, storage paths, views, sensor listener) and shows the GL surface view
 * under a touch-blocking welcome layout. It also keeps the window immersive and extends it into
 * display cutouts. Pause and resume are forwarded to the GL thread and the CG player once the
 * engine is initialised. Permission results either start InitTask or show a dialog leading to app
 * settings, and settingBack makes onResume recheck after the user returns. Picked images, crops
 * and videos are saved into a natively supplied directory and reported back through
 * selectImageEnd.
 */
package shell;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.brimemex.xxajh.R;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import shell.nebula.GameSensorEventListener;
import shell.nebula.opengles.NebulaGameGLSurfaceView;
import shell.nebula.task.InitTask;
import shell.support.AppUtil;
import shell.thirdpart.tencentaudio.GameVoiceSystem;

public class BaseActivity extends Activity {
    /**
     * Set when the user is sent to app settings from the denial dialog. The next onResume then
     * rechecks permissions instead of resuming the game, and clears the flag.
     */
    private boolean settingBack;
    /**
     * Created in onCreate and disabled in onDestroy. Its only effect is writing
     * GameContext.ORIENTATION.
     */
    private OrientationEventListener mOrientationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If a launcher start lands on an activity that isn't the task root, the task already
        // holds other activities. The duplicate finishes before it touches any shared GameContext
        // state.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(intentAction)) {
                finish();
                return;
            }

        }

        CrashReport.initCrashReport(getApplicationContext());

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Later code relies on these statics being set before the dialog and views below. The
        // Handler is created in onCreate on the main thread, so it binds to the main looper and
        // its posts run on the UI thread.
        GameContext.CONTEXT = BaseActivity.this;
        GameContext.HANDLER = new Handler();
        GameContext.SHELL_SP = GameContext.CONTEXT.getSharedPreferences("shell_sp", MODE_PRIVATE);
        // Records the full screen size and applies the cutout flags to the window before any
        // content is set.
        setWidthAndHeight();
        hideOSUi();
        // A failure while resolving storage paths doesn't stop setup. The error dialog is posted
        // to the handler, so it appears after onCreate has finished. Confirming it finishes the
        // app through AppUtil.activityFinish.
        try {
            GameContext.PATH_EXTERNAL_STORAGE = AppUtil.getSDCardPath(GameContext.CONTEXT) + File.separator;
            // Produces <external storage root>/<package name>.temp/. The trailing slash lets
            // callers append file names directly.
            GameContext.PATH_EXTERNAL_STORAGE_TEMP = Environment.getExternalStorageDirectory().toString() + "/" + AppUtil.getPackageName(GameContext.CONTEXT) + ".temp/";

        } catch (Exception e) {
            GameContext.HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = AppUtil.createBuilder(R.string.dialog_title_external_storage_error,
                            R.string.dialog_msg_external_storage_error);
                    builder.setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            NativeCallJava.analysisEvent("alert_confirm_initSDCardException", ""); // 统计数据
                            AppUtil.activityFinish(GameContext.CONTEXT, null);

                        }
                    });
                    builder.show();
                    NativeCallJava.analysisEvent("alert_show_initSDCardException", ""); // 统计数据
                }
            });
        }
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        FrameLayout mainLayout = new FrameLayout(this);
        mainLayout.setLayoutParams(lp);

        // The GL view is added first and the welcome layout second, so the welcome layout is drawn
        // on top of the game until it is removed.
        GameContext.GAME_VIEW = new NebulaGameGLSurfaceView(BaseActivity.this);
        mainLayout.addView(GameContext.GAME_VIEW);
        // The content frame's parent is passed only so that inflation produces proper layout
        // params. attachToRoot is false, so the layout is added to mainLayout instead.
        ViewGroup parent = (ViewGroup) findViewById(android.R.id.content).getParent();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        GameContext.GAME_WELCOME_LAYOUT = (RelativeLayout) inflater.inflate(R.layout.layout_game_welcom, parent, false);
        // Returning true consumes every touch, which keeps input from reaching the game view
        // underneath while the welcome layout is shown.
        GameContext.GAME_WELCOME_LAYOUT.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mainLayout.addView(GameContext.GAME_WELCOME_LAYOUT);
        setContentView(mainLayout);
        GameContext.GAME_SENSOR_EVENT_LISTENER = new GameSensorEventListener(BaseActivity.this);
        // Listener stays enabled for the activity's lifetime; onDestroy disables it.
        startOrientationChangeListener();
    }


    private void startOrientationChangeListener() {
        mOrientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Readings from 81 to 99 give -1 and readings from 261 to 279 give 1. Every other
                // reading resets the value to -1, including ORIENTATION_UNKNOWN (-1) when the
                // device lies flat. So 270 gives 1, while 180 and 0 give -1.
                GameContext.ORIENTATION = -1;

                if (orientation > 80 && orientation < 100) {
                    GameContext.ORIENTATION = -1;
                } else if (orientation > 260 && orientation < 280) {
                    GameContext.ORIENTATION = 1;
                }
            }
        };
        mOrientationListener.enable();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the immersive flags each time the window regains focus, for example after a
        // dialog closes or the user returns to the app.
        if (hasFocus) {
            hideOSUi();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
        if (GameContext.BATTERY_BROADCAST_RECEIVER != null) {
            GameContext.CONTEXT.unregisterReceiver(GameContext.BATTERY_BROADCAST_RECEIVER);
        }
    }

    private void hideOSUi() {
        // SYSTEM_UI_FLAG_IMMERSIVE_STICKY exists from API 19, so older devices keep their system
        // bars visible.
        if (Build.VERSION.SDK_INT >= 19) {
            findViewById(android.R.id.content).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * Stores the physical display size. From API 19 it then tries three cutout mechanisms in turn:
     * the API 28 cutout mode, a MIUI flag chosen from a system property, and a Huawei flag set
     * through reflection. Where a mechanism's API is absent, it does nothing beyond at most a log
     * line.
     */
    private void setWidthAndHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics includes the system bar areas, so WIDTH and HEIGHT describe the whole
        // panel rather than the app window.
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        GameContext.WIDTH = metrics.widthPixels;
        GameContext.HEIGHT = metrics.heightPixels;
        if (Build.VERSION.SDK_INT < 19) {
            return;
        }
        setDisplayInNotch();
        miSetDisplayInNotch();
        //==========================华为================================
        boolean isDisplayInNotch = false;
        try {
            ClassLoader cl = this.getClassLoader();
            // Loading the vendor class by name lets non-Huawei devices fall into the catch blocks.
            // Any failure leaves isDisplayInNotch false, and the method returns before the flag
            // step.
            Class hwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = hwNotchSizeUtil.getMethod("hasNotchInScreen");
            isDisplayInNotch = (boolean) get.invoke(hwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("test", "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("test", "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e("test", "hasNotchInScreen Exception");
        }
        if (!isDisplayInNotch) {
            return;
        }
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        try {
            // Every reflective step has its own catch. Each catch only logs, so a failure here
            // leaves onCreate to continue normally.
            Class layoutParamsExCls = Class.forName("com.huawei.android.view.LayoutParamsEx");
            Constructor con = layoutParamsExCls.getConstructor(WindowManager.LayoutParams.class);
            Object layoutParamsExObj = con.newInstance(lp);
            Method method = layoutParamsExCls.getMethod("addHwFlags", int.class);
            method.invoke(layoutParamsExObj, 0x00010000);
        } catch (ClassNotFoundException e) {
            Log.e("test", "hw add notch screen flag api error");
        } catch (NoSuchMethodException e) {
            Log.e("test", "hw add notch screen flag api error");
        } catch (IllegalAccessException e) {
            Log.e("test", "hw add notch screen flag api error");
        } catch (InstantiationException e) {
            Log.e("test", "hw add notch screen flag api error");
        } catch (InvocationTargetException e) {
            Log.e("test", "hw add notch screen flag api error");
        } catch (Exception e) {
            Log.e("test", "other Exception");
        }
    }

    /**
     * 安卓9.0
     */
    private void setDisplayInNotch() {
        // layoutInDisplayCutoutMode exists only from API 28. SHORT_EDGES lets window content
        // extend into a cutout on the short edges of the screen.
        if (Build.VERSION.SDK_INT < 28) {
            return;
        }
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(lp);
        // This replaces the decor view's UI visibility with just the layout flags. hideOSUi, which
        // runs afterwards in onCreate, sets the hiding flags on the content view.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

    }

    private void miSetDisplayInNotch() {
        boolean isDisplayInNotch = false;
        try {
            // 小米刘海屏判断
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            // SystemProperties is a hidden platform class, so it is reached by reflection. A
            // missing ro.miui.notch reads as the default 0, and only the value 1 enables the
            // window flags below.
            Method method = systemProperties.getMethod("getInt", String.class, int.class);
            isDisplayInNotch = (Integer) method.invoke(null, "ro.miui.notch", 0) == 1;
        } catch (Throwable e) {
            isDisplayInNotch = false;
        }
        if (!isDisplayInNotch) {
            return;
        }
            try {
                // Window.addExtraFlags is also looked up by reflection. Any failure is swallowed,
                // so the window stays unchanged where the method is absent.
                Method method = Window.class.getMethod("addExtraFlags", int.class);
                method.invoke(getWindow(), 0x00000100 | 0x00000200 | 0x00000400);
            } catch (Exception e) {
            }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The game view's pause is queued onto the GL thread with queueEvent, and only once the
        // engine has finished initialising. The CG player is paused directly on the UI thread.
        if (GameContext.GAME_VIEW != null && GameContext.GAME_ENGINE_INIT_COMPLETED) {
            GameContext.GAME_VIEW.queueEvent(new Runnable() {
                @Override
                public void run() {
                    GameContext.GAME_VIEW.handleOnPause();
                }
            });
        }

        if (GameContext.GAME_CG_PLAYER != null) {
            GameContext.GAME_CG_PLAYER.handleOnPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a return from settings the game isn't resumed. An empty result from
        // AppUtil.hasPermissions for storage write and phone state posts InitTask; anything else
        // shows the denial dialog again.
        if (settingBack) {
            if (AppUtil.hasPermissions(BaseActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE).isEmpty()) {
                GameContext.HANDLER.post(new Runnable() {
                    public void run() {
                        (new InitTask()).execute();
                    }
                });
            } else {
                permissionsDeniedAlertDialog();
            }
            // The flag is cleared on both paths, so the next ordinary resume is forwarded to the
            // game. If the dialog reopens, its settings button sets the flag again.
            settingBack = false;
        } else {
            if (GameContext.GAME_VIEW != null && GameContext.GAME_ENGINE_INIT_COMPLETED) {
                GameContext.GAME_VIEW.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        GameContext.GAME_VIEW.handleOnResume();
                    }
                });
            }
            if (GameContext.GAME_CG_PLAYER != null) {
                GameContext.GAME_CG_PLAYER.handleOnResume();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // All results must be granted; an empty grantResults array, as after a cancelled
            // request, counts as refused.
            case GameContext.PERMISSION_EXTERNAL_STORAGE: {
                // For example, {GRANTED, DENIED} yields false after the second element.
                boolean granted = grantResults.length > 0;
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }


                if (granted) {
                    (new InitTask()).execute();
                } else {
                    permissionsDeniedAlertDialog();
                }
                break;
            }
            case GameContext.PERMISSION_START_RECORDING:
            case GameContext.PERMISSION_OPEN_MIC: {
                // Reads only the first result, so these requests are expected to carry one
                // permission each; the mic request also opens the microphone on grant. A cancelled
                // request (no results) counts as refused.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (requestCode == GameContext.PERMISSION_OPEN_MIC) {
                        GameVoiceSystem.micOpen();
                    }
                } else {
                    // The dialog is built on GameContext.CONTEXT, which onCreate set to this
                    // activity. It can't be dismissed by back or by touching outside, so the user
                    // must choose settings or cancel.
                    AlertDialog.Builder builder =
                            new AlertDialog.Builder(GameContext.CONTEXT);
                    builder.setCancelable(false);
                    builder.setMessage(getString(R.string.permission_denied2));
                    builder.setPositiveButton(getString(R.string.game_setting), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Opens this app's details page in a new task, but only when some
                            // activity resolves the intent. Unlike permissionsDeniedAlertDialog,
                            // this path doesn't set settingBack, so the return is an ordinary
                            // resume.
                            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                            if (intent.resolveActivity(getPackageManager()) != null) {
                                startActivity(intent);
                            }

                        }
                    });

                    builder.setNegativeButton(getString(R.string.game_cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    });
                    builder.show();
                }
                break;
            }
        }
    }

    /**
     * Settings opens the app's details page and arms settingBack so that onResume rechecks. Cancel
     * finishes this activity. Showing the dialog and choosing settings are both reported through
     * NativeCallJava.analysisEvent.
     */
    private void permissionsDeniedAlertDialog() {
        AlertDialog.Builder dialog = AppUtil.createBuilder("", getString(R.string.permission_denied));
        dialog.setPositiveButton(R.string.game_setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
                // The flag is set even when no settings activity resolves, so the next resume
                // still rechecks permissions.
                settingBack = true;
                NativeCallJava.analysisEvent("alert_setting_perm_denied", ""); // 统计数据
            }
        });
        dialog.setNegativeButton(R.string.game_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        dialog.show();
        NativeCallJava.analysisEvent("alert_show_perm_denied", ""); // 统计数据
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results continue. The first switch then drops every request code except
        // the three media ones.
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
            case GameContext.INTENT_REQUEST_CODE_IMAGE_FROM_ALBUM:
                break;
            case GameContext.INTENT_REQUEST_CODE_IMAGE_CROP:
                break;
            case GameContext.INTENT_REQUEST_CODE_VIDEO_FROM_ALBUM:
                break;
            default:
                return;
        }

        Bitmap mBitmap;
        Bitmap smallBitmap;
        // The directory comes from native code. Names are appended without inserting a separator,
        // so the returned path must already end with one.
        String path = localDataDelpath();
        // The IMAGE_FROM_ALBUM and IMAGE_CROP requests tell native code that the saved file has
        // the plain save name with no extension.
        String delPath = path + GameContext.SELECT_IMAGE_SAVE_NAME;
        switch (requestCode) {
            case GameContext.INTENT_REQUEST_CODE_IMAGE_FROM_ALBUM:
                // SELECT_IMAGE_TYPE 0 builds the bitmap with AppUtil.createWBitmap and 1 with
                // AppUtil.create11Bitmap. Any other value saves nothing and doesn't call
                // selectImageEnd.
                switch (GameContext.SELECT_IMAGE_TYPE) {
                    case 0: {
                        if (data == null) break;
                        Uri originalUri = data.getData();
                        String filePath = getRealPathFromURI(originalUri);
                        if (filePath == null) break;
                        mBitmap = AppUtil.createWBitmap(filePath);
                        if (mBitmap != null) {
                            try {
                                // selectImageEnd is reached only if the save succeeded. The bitmap
                                // is recycled either way, because it isn't used after this block.
                                AppUtil.saveBitmap(GameContext.CONTEXT, mBitmap, path, GameContext.SELECT_IMAGE_SAVE_NAME);
                                selectImageEnd(delPath, "", GameContext.SELECT_IMAGE_SAVE_NAME, GameContext.SELECT_IMAGE_TYPE + "");
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            mBitmap.recycle();
                        }
                    }
                    break;
                    case 1: {
                        // With no returned Uri, type 1 reads the file at
                        // SELECT_IMAGE_TAKE_PHOTO_PATH instead of querying the content resolver.
                        if (data != null && data.getData() != null) {
                            Uri originalUri = data.getData();
                            String filePath = getRealPathFromURI(originalUri);
                            if (filePath == null) break;
                            mBitmap = AppUtil.create11Bitmap(filePath);
                        } else {
                            String filePath = GameContext.SELECT_IMAGE_TAKE_PHOTO_PATH;
                            mBitmap = AppUtil.create11Bitmap(filePath);
                        }
                        if (mBitmap != null) {
                            try {
                                AppUtil.saveBitmap(GameContext.CONTEXT, mBitmap, path, GameContext.SELECT_IMAGE_SAVE_NAME);
                                selectImageEnd(delPath, "", GameContext.SELECT_IMAGE_SAVE_NAME, GameContext.SELECT_IMAGE_TYPE + "");
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            mBitmap.recycle();
                        }
                    }
                    break;
                }
                break;
            case GameContext.INTENT_REQUEST_CODE_IMAGE_CROP: {
                if (data == null) break;
                // The crop result arrives as a Bitmap in the "data" extra, so no Uri lookup is
                // needed. A missing extra ends the handling without a callback.
                mBitmap = (Bitmap) data.getParcelableExtra("data");
                if (mBitmap == null) break;
                try {
                    AppUtil.saveBitmap(GameContext.CONTEXT, mBitmap, path, GameContext.SELECT_IMAGE_SAVE_NAME);
                    selectImageEnd(delPath, "", GameContext.SELECT_IMAGE_SAVE_NAME, GameContext.SELECT_IMAGE_TYPE + "");
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
                mBitmap.recycle();
                break;
            }
            case GameContext.INTENT_REQUEST_CODE_VIDEO_FROM_ALBUM: {
                if (data == null) break;
                Uri originalUri = data.getData();
                String filePath = getRealPathFromURI(originalUri);
                if (filePath == null) break;
                // The video is copied as <name>.mp4, and its frame is saved as <name>.png plus a
                // small_<name>.png. If no frame can be read, handling stops after the copy and
                // selectImageEnd is not called.
                AppUtil.copyFile(filePath, path + GameContext.SELECT_IMAGE_SAVE_NAME + ".mp4");

                delPath = path + GameContext.SELECT_IMAGE_SAVE_NAME + ".png";
                mBitmap = getBitmapsFromVideo(filePath);
                if (mBitmap == null) break;
                try {
                    AppUtil.saveBitmap(GameContext.CONTEXT, mBitmap, path, GameContext.SELECT_IMAGE_SAVE_NAME + ".png");
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                    // A failed main save recycles the frame and skips both the small copy and the
                    // native callback.
                    mBitmap.recycle();
                    break;
                }

                String smallDelPath = path + "small_" + GameContext.SELECT_IMAGE_SAVE_NAME + ".png";
                // Scales to IMG_SQUARE_W_SMALL on both sides, so the 16:9 frame is not kept in
                // proportion in the small image.
                smallBitmap = Bitmap.createScaledBitmap(mBitmap, GameContext.IMG_SQUARE_W_SMALL, GameContext.IMG_SQUARE_W_SMALL, true);

                try {
                    AppUtil.saveBitmap(GameContext.CONTEXT, smallBitmap, path, "small_" + GameContext.SELECT_IMAGE_SAVE_NAME + ".png");
                    selectImageEnd(delPath, smallDelPath, GameContext.SELECT_IMAGE_SAVE_NAME, GameContext.SELECT_IMAGE_TYPE + "");
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }

                // Both bitmaps are recycled even when the small save failed, since neither is used
                // again.
                mBitmap.recycle();
                smallBitmap.recycle();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Grabs one frame near the one-second mark, centre-crops it to 16:9 and shrinks it so the
     * source width fits IMG_SQUARE_W. Returns null when the retriever yields no frame.
     */
    private Bitmap getBitmapsFromVideo(String filePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(filePath);
        // Takes the sync frame nearest to one second, given in microseconds; null when there is none.
        Bitmap bmpDefault = retriever.getFrameAtTime(1000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        try {
            // release is declared to throw IOException on newer API levels, which is why it is
            // wrapped here.
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bmpDefault == null) {
            return null;
        }
        int bmpWidth = bmpDefault.getWidth();
        int bmpHeight = bmpDefault.getHeight();
        // the scale below is based on the frame's width before cropping
        float srcWidth = bmpWidth;

        float ratio = (float) bmpWidth / bmpHeight;
        float _16_9 = 16f / 9f;
        int cutWidth, cutHeight;
        cutWidth = cutHeight = 0;
        // A 1920x1080 frame is exactly 16:9, so nothing is cut. For 1440x1080, the ratio is lower,
        // cutHeight = 1080 - 1440/(16/9) = 270, and the crop keeps 1440x810 from y = 135. For
        // 2560x1080, cutWidth = 2560 - 1920 = 640 and x = 320.
        if (ratio > _16_9) {
            cutWidth = (int) (bmpWidth - bmpHeight * _16_9);
            cutHeight = 0;
        } else if (ratio < _16_9) {
            cutWidth = 0;
            cutHeight = (int) (bmpHeight - bmpWidth / _16_9);
        }

        bmpWidth -= cutWidth;
        bmpHeight -= cutHeight;
        int x = cutWidth / 2;
        int y = cutHeight / 2;

        float sx = 1;
        float sy = 1;
        // Frames no wider than IMG_SQUARE_W are not enlarged. Wider ones shrink on both axes by
        // IMG_SQUARE_W over the uncropped width, a float division, so the crop keeps 16:9 but may
        // end up narrower than IMG_SQUARE_W.
        if (srcWidth > GameContext.IMG_SQUARE_W) {
            sx = GameContext.IMG_SQUARE_W / srcWidth;
            sy = GameContext.IMG_SQUARE_W / srcWidth;
        }

        Matrix matrix = new Matrix();
        matrix.postScale(sx, sy);
        // Cuts the region at (x, y), applies the scale matrix and filters the result for smoother
        // downscaling.
        return Bitmap.createBitmap(bmpDefault, x, y, bmpWidth, bmpHeight, matrix, true);
    }

    /**
     * Resolves a media Uri to a file path through the DATA column and always closes the cursor;
     * null when the provider has no such row or column.
     */
    public String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }

            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            return columnIndex < 0 ? null : cursor.getString(columnIndex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Callers pass the main file path, the small file path (empty for still images), the save name
     * and SELECT_IMAGE_TYPE as a decimal string.
     */
    public native static void selectImageEnd(String typepath, String smalltypepath, String content, String newstring);

    public native static void imageAddFile(String pathImgName);

    public native static String localDataDelpath();
}
