/*
 * An OpenGL ES 2.0 surface for NebulaGameGLRenderer that draws only when asked. handleOnResume
 * clears the static RENDERER_PAUSE flag, sets GameContext.GUARD_STATUS_ON_RESUME and asks for a
 * frame, while handleOnPause only sets the flag. runOnGLThread queues work on the view kept in
 * GameContext.GAME_VIEW, and the native methods are the engine's entry points.
 */
package shell.nebula.opengles;

import android.content.Context;
import android.content.res.AssetManager;
import android.opengl.GLSurfaceView;

import shell.GameContext;

/** 游戏渲染视图: 由 NebulaGameGLRenderer 绘制, 渲染器每帧自行请求下一帧 */
public class NebulaGameGLSurfaceView extends GLSurfaceView {

    /**
     * Static, so one value serves every instance; in this class only handleOnPause sets it and
     * only handleOnResume clears it.
     */
    public static boolean RENDERER_PAUSE = false;

    public NebulaGameGLSurfaceView(Context context) {
        super(context);
        // GLSurfaceView requires the client version to be set before setRenderer.
        setEGLContextClientVersion(2);
        setRenderer(new NebulaGameGLRenderer());
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    /** 在 GL 线程执行, 引擎的回调都在这里 */
    public static void runOnGLThread(Runnable runnable) {
        // GAME_VIEW must already be set; the runnable runs later on that view's GL thread, not on
        // the caller's thread.
        GameContext.GAME_VIEW.queueEvent(runnable);
    }

    public void handleOnPause() {
        RENDERER_PAUSE = true;
    }

    public void handleOnResume() {
        RENDERER_PAUSE = false;
        GameContext.GUARD_STATUS_ON_RESUME = true;
        // With RENDERMODE_WHEN_DIRTY nothing is drawn until a render is requested, so this call
        // restarts drawing after a pause.
        requestRender();
    }

    public static native void resetWindow(int width, int height);

    public static native void tick();

    public static native void engineInitNew(String appPath, String projectPath, String apkPath, String storagePath, String obbPath,
                                            int width, int height, int densityDpi, AssetManager assetManager, int screenWidth, int screenHeight);

    public static native void screenShotEnd(String path, String smallPath, String name);

    public static native void sendLuaUserScreenShoot(String path, String smallPath, String name);
}
