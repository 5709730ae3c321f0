/*
 * Runs the game's GL loop. onSurfaceCreated starts a background guard thread. onSurfaceChanged
 * sets the viewport and resizes the native window once the engine exists. onDrawFrame runs native
 * engine initialization on the first allowed frame and ticks the engine on later ones, sleeping to
 * hold the rate near sAnimationInterval. A screenshot flagged in GameContext is read from the
 * framebuffer on the GL thread, then a worker thread flips, crops or pads it, saves files and
 * queues a native callback back onto the GL thread.
 */
package shell.nebula.opengles;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.io.IOException;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import shell.BaseActivity;
import shell.GameContext;
import shell.support.AppUtil;

public class NebulaGameGLRenderer implements GLSurfaceView.Renderer {

    public static final long NANO_SECOND_SUPER_SECOND = 1000000000L;  // 10的9次方 纳秒和秒
    public static final long NANO_SECOND_SUPER_MILLI_SECOND = 1000000L;  // 10的6次方 纳秒和毫秒
    /**
     * Milliseconds between guard-thread passes, written only by the guard thread; after a resume
     * it holds INTERVAL_MAX instead of the measured gap.
     */
    public static long INTERVAL;
    public static final long INTERVAL_MAX = 1000l;

    /**
     * Frames that come sooner than this after the previous frame sleep out the remainder in
     * onDrawFrame.
     */
    public static long sAnimationInterval = 33333333L; // 使用nanoseconds为单位来表示时间1/30间隔
    private long mLastTickInNanoSeconds; // 保存上一次绘制的系统时间

    private int mOutputWidth;  // 创建的opengl es界面宽度
    private int mOutputHeight; // 创建的opengl es界面高度

    /**
     * Holds the latest raw glReadPixels result, with rows stored bottom row first as GL returns
     * them.
     */
    private int[] bitmapBuffer;

    /**
     * Reset in onSurfaceCreated and rewritten by the guard thread on every pass.
     */
    private long guardStartTime;
    private static boolean guardStarted;

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        mLastTickInNanoSeconds = System.nanoTime();
        guardStartTime = System.currentTimeMillis();
        timeProcess();
    }

    public void timeProcess() {
        // One guard per process: a surface made again after a pause keeps the running one.
        if (guardStarted) return;
        guardStarted = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each pass records the wall-clock gap since the previous pass, normally about the
                // 1000 ms sleep. When GUARD_STATUS_ON_RESUME is raised, the value is set to
                // INTERVAL_MAX and the flag cleared. Every Throwable is caught, so the loop does
                // not end.
                while (true) {
                    try {
                        long guardInterval = 1000l;
                        long now = System.currentTimeMillis();
                        if (GameContext.GUARD_STATUS_ON_RESUME) {
                            INTERVAL = INTERVAL_MAX; // 最大间隔赋值
                            GameContext.GUARD_STATUS_ON_RESUME = false;
                        } else {
                            INTERVAL = now - guardStartTime;
                        }
                        guardStartTime = now;
                        Thread.sleep(guardInterval);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {

        mOutputWidth = width;
        mOutputHeight = height;

        GLES20.glViewport(0, 0, width, height);

        // Before the engine exists the size is only stored; engineInit passes it on the first
        // allowed frame.
        if (GameContext.GAME_ENGINE_INIT_COMPLETED) {
            NebulaGameGLSurfaceView.resetWindow(mOutputWidth, mOutputHeight);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // 请求下一次绘制
        if (!NebulaGameGLSurfaceView.RENDERER_PAUSE) {
            // The next frame is requested before any engine work, so frames keep coming while
            // RENDERER_PAUSE is false, even when CAN_RENDER_FRAME holds the engine back.
            GameContext.GAME_VIEW.requestRender();
        }

        // 获取当前时间与上一次绘画时间的间隔
        long now = System.nanoTime();
        // The gap is measured from the previous frame's start. Example: with the 33,333,333 ns
        // target and a 20,000,000 ns gap, the sleep is 13,333,333 / 1,000,000 = 13 ms, since
        // integer division drops the fraction.
        long interval = now - mLastTickInNanoSeconds;
        if(GameContext.CAN_RENDER_FRAME) {
            if (!GameContext.GAME_ENGINE_INIT_COMPLETED) {  // 如果游戏引擎初始化未完成
                // Initialization runs on the GL thread inside a frame, so that frame makes no
                // tick; both flags are set only after engineInit returns.
                engineInit();
                GameContext.GAME_LOGIN = true;
                GameContext.GAME_ENGINE_INIT_COMPLETED = true;
            } else {
                NebulaGameGLSurfaceView.tick();
                // Checked after tick so the read sees the frame just drawn; the flag is cleared
                // first, so one request yields one capture.
                if (GameContext.IS_TAKE_PIC) {
                    GameContext.IS_TAKE_PIC = false;
                    screenshot(gl);
                }
            }
        }
        // 下一次绘制开始应补偿上诉绘制的间隔时间
        if (interval < sAnimationInterval) {
            try {
                Thread.sleep((sAnimationInterval - interval) / NANO_SECOND_SUPER_MILLI_SECOND);
            } catch (Exception e) {

            }
        }

        mLastTickInNanoSeconds = now;
    }

    private void engineInit() {
        int density = GameContext.CONTEXT.getApplication().getResources().getDisplayMetrics().densityDpi;
        // Passes both the GL surface size and GameContext.WIDTH/HEIGHT cast to int, plus the
        // density in dpi; the project file path is built under PATH_APP_INSIDE.
        NebulaGameGLSurfaceView.engineInitNew(GameContext.PATH_APP_INSIDE, GameContext.PATH_APP_INSIDE + "lord.project", GameContext.PATH_APK_INSTALL, GameContext.PATH_EXTERNAL_STORAGE, AppUtil.getObbPath(GameContext.CONTEXT), mOutputWidth, mOutputHeight, density, GameContext.CONTEXT.getAssets(),(int) GameContext.WIDTH, (int) GameContext.HEIGHT);
    }

    // 处理截取屏幕数据数组，截图
    private void screenshot(final GL10 gl) {
        // 获取整个屏幕的像素数据
        IntBuffer iBuffer = IntBuffer.wrap(bitmapBuffer = new int[mOutputWidth * mOutputHeight]);
        iBuffer.position(0);
        // Must run on the GL thread where the context is current; only this read happens there,
        // and the rest moves to the worker.
        GLES20.glReadPixels(0, 0, mOutputWidth, mOutputHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, iBuffer);
        // 子线程用这一张的尺寸和像素, 不受之后改尺寸或再截图影响
        final int[] bitmapBuffer = this.bitmapBuffer;
        final int mOutputWidth = this.mOutputWidth;
        final int mOutputHeight = this.mOutputHeight;

        // 把数据处理到子线程而不造成局部阻塞UI线程
        new Thread(new Runnable() {
            @Override
            public void run() {

                // 复制出后缓冲区，把原来倒转的分辨率反转顺序填入
                int[] forwardPixelMirror = new int[mOutputWidth * mOutputHeight];
                IntBuffer forwardBuffer = IntBuffer.wrap(forwardPixelMirror);
                forwardBuffer.position(0);
                // GL rows run bottom-up, so output row j copies source row height-1-j; for 4 rows,
                // output rows 0 to 3 take source rows 3, 2, 1, 0.
                for (int j = 0; j < mOutputHeight; ++j) {
                    int srcPosition = mOutputWidth * (mOutputHeight - j - 1);
                    forwardBuffer.put(bitmapBuffer, srcPosition, mOutputWidth);
                    forwardBuffer.position(mOutputWidth * (j + 1));
                }
                forwardBuffer.position(0);

                final String fileName = GameContext.SCREEN_SAVE_NAME;
                final String fileDir = BaseActivity.localDataDelpath();
                Bitmap bitmap = Bitmap.createBitmap(mOutputWidth, mOutputHeight, Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(forwardBuffer);
                float widthHeightRatio = (float) mOutputWidth / mOutputHeight;

                // A SCREEN_TYPE other than "1" or "2" saves nothing and queues no callback.
                switch (GameContext.SCREEN_TYPE) {
                    case "1":
                        int xOff = 0;
                        int yOff = 0;
                        int desWidth = mOutputWidth;
                        int desHeight = mOutputHeight;
                        // Type 1 crops the centre to 16:9. Example 2400x1080: cutX = 2400 - 1920 =
                        // 480, so xOff is 240 and desWidth is 1920.
                        if (widthHeightRatio > 1.7777778F) { // 大于16×9，左右两边切齐
                            int cutX = (int) (mOutputWidth - mOutputHeight * 1.7777778F);
                            xOff = cutX / 2;
                            desWidth = mOutputWidth - cutX;

                        } else if (widthHeightRatio < 1.7777778F) {
                            // Narrower than 16:9 trims top and bottom. Example 1024x768: cutY =
                            // 768 - 576 = 192, so yOff is 96 and desHeight is 576.
                            int cutY = (int) (mOutputHeight - mOutputWidth / 1.7777778F);
                            yOff = cutY / 2;
                            desHeight = mOutputHeight - cutY;

                        }
                        bitmap = Bitmap.createBitmap(bitmap, xOff, yOff, desWidth, desHeight);

                        try {
                            AppUtil.saveBitmap(GameContext.CONTEXT, bitmap, fileDir, fileName);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // The native screenShotEnd call is queued onto the GL thread instead of
                        // running on this worker. It is queued even when saving failed, because
                        // the IOException is only printed.
                        GameContext.GAME_VIEW.queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                NebulaGameGLSurfaceView.screenShotEnd(fileDir + GameContext.SCREEN_SAVE_NAME, "", fileName);
                            }
                        });
                        break;

                    case "2":
                        try {
                            // Type 2 first saves the untouched capture under an original_ prefix,
                            // then saves a padded and rescaled copy under the plain name.
                            AppUtil.saveBitmap(GameContext.CONTEXT, bitmap, fileDir, "original_" + fileName);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        int left = 0;
                        int top = 0;
                        int right = mOutputWidth;
                        int bottom = mOutputHeight;
                        // Instead of cropping, the canvas grows to 16:9. For 1024x768, right =
                        // 1365 and left = 170.
                        if (widthHeightRatio > 1.7777778F) { // 上下两边留间隙
                            // Wider than 16:9 grows the height instead. Example 2400x1080: bottom
                            // is 1350 and top is 135.
                            bottom = (int) (mOutputWidth / 1.7777778F);
                            top = (bottom - mOutputHeight) / 2;

                        } else if (widthHeightRatio < 1.7777778F) {
                            right = (int) (mOutputHeight * 1.7777778F);
                            left = (right - mOutputWidth) / 2;
                        }


                        Bitmap paddedBitmap = Bitmap.createBitmap(right, bottom, bitmap.getConfig());
                        Canvas canvas = new Canvas(paddedBitmap);
                        canvas.drawBitmap(bitmap, new Rect(0, 0, mOutputWidth, mOutputHeight), new Rect(left, top, right - left, bottom - top), null);

                        // The final image is always GameContext.IMG_RECTANGLE_W by IMG_RECTANGLE_H
                        // with filtering, whatever the screen size.
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(paddedBitmap, GameContext.IMG_RECTANGLE_W, GameContext.IMG_RECTANGLE_H, true);

                        try {
                            AppUtil.saveBitmap(GameContext.CONTEXT, scaledBitmap, fileDir, fileName);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        GameContext.GAME_VIEW.queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                // Type 2 reports through sendLuaUserScreenShoot rather than
                                // screenShotEnd, again queued onto the GL thread.
                                NebulaGameGLSurfaceView.sendLuaUserScreenShoot(fileDir + GameContext.SCREEN_SAVE_NAME, "", GameContext.SCREEN_SAVE_NAME);
                            }
                        });

                        // Recycled only after the last save, since paddedBitmap is drawn from
                        // bitmap and scaledBitmap is made from paddedBitmap.
                        bitmap.recycle();
                        paddedBitmap.recycle();
                        scaledBitmap.recycle();
                        break;
                }
            }
        }).start();
    }
}
