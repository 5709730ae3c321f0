package com.brimemex.xxajh;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import shell.GameContext;
import shell.nebula.opengles.NebulaGameGLRenderer;
import stubserver.StubServer;

/**
 * The start command (see README): runs the program as a device would, MainActivity in Robolectric, with
 * the stub server on this machine and the engine stand-in loaded. It does the host's part and no more:
 * the lifecycle, a user who allows the permissions asked for, the main looper, and the renderer's
 * surface and frame callbacks on a thread of its own, as the GPU would call them. It prints what the
 * screen shows; the engine stand-in prints its own lines.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    /**
     * volatile because the GPU thread reads it.
     */
    private volatile boolean drawing = true;

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        server.sdkConfig.add("loginTypes", com.google.gson.JsonParser.parseString("[0, 7, 2]"));
        server.logConfig.addProperty("tid", 4);
        server.logConfig.addProperty("aid", "23");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.addExternalDir("sdcard");
        // Under Robolectric, StatFs only knows registered paths; this gives the external files
        // directory room.
        ShadowStatFs.registerStats(org.robolectric.RuntimeEnvironment.getApplication().getExternalFilesDir(null), 1 << 20, 1 << 20, 1 << 20);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Thread gpu = null;
        ShadowActivity.PermissionsRequest answered = null;
        // At most 1200 rounds, ending early once GameContext.BATTERY_BROADCAST_RECEIVER is set.
        for (int i = 0; i < 1200 && GameContext.BATTERY_BROADCAST_RECEIVER == null; i++) {
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            // Comparing with the last answered request answers each request once, not on every
            // round.
            if (request != null && request != answered) {
                answered = request;
                // Granted in the shadow app first, so later checkSelfPermission calls agree with
                // the result passed in.
                shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
                int[] granted = new int[request.requestedPermissions.length];
                java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            }
            // The GPU thread starts once, and only after the game allows rendering.
            if (gpu == null && GameContext.CAN_RENDER_FRAME) {
                gpu = startGpu();
            }
            // The real sleep lets background threads run; idleFor then runs main-looper messages
            // due within 50 ms of simulated time.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Drawing stops and the thread is joined before the screen is read, so no frame runs while
        // it is printed.
        drawing = false;
        if (gpu != null) {
            gpu.join();
        }
        // Runs whatever the last frames posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("screen:");
        printTexts(activity.getWindow().getDecorView());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        // Drains every started intent, not only the latest.
        for (Intent intent = shadowOf(activity).getNextStartedActivity(); intent != null; intent = shadowOf(activity).getNextStartedActivity()) {
            System.out.println("  started: " + intent);
        }
    }

    /** The GPU: the surface, then frames, each paced by the renderer, until the start is over. */
    private Thread startGpu() {
        Thread gpu = new Thread(new Runnable() {
            @Override
            public void run() {
                NebulaGameGLRenderer renderer = new NebulaGameGLRenderer();
                // GL and config are passed as null, so the renderer must not use them.
                renderer.onSurfaceCreated(null, null);
                renderer.onSurfaceChanged(null, (int) GameContext.WIDTH, (int) GameContext.HEIGHT);
                // No sleep here, because the renderer paces its own frames.
                while (drawing && !GameContext.GAME_ENGINE_INIT_COMPLETED) {
                    renderer.onDrawFrame(null);
                }
            }
        }, "GPU");
        gpu.start();
        return gpu;
    }

    private static void printTexts(View view) {
        // Views that are not visible are skipped together with their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
