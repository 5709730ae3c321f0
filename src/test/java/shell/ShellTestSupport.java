package shell;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.brimemex.xxajh.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import shell.nebula.opengles.NebulaGameGLRenderer;
import shell.support.SplashManager;
import shell.thirdpart.PWRDWebActivitySDK;

/** The host's part for the shell's tests: the device's state, the start as MainActivity does it, the GPU's frames. */
public class ShellTestSupport {
    /**
     * Grant result arrays follow this order index by index.
     */
    public static final String[] START_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    private final ByteArrayOutputStream engineOut = new ByteArrayOutputStream();
    private PrintStream originalOut;
    public final List<String> progressTexts = new ArrayList<>();
    public ActivityController<? extends BaseActivity> controller;

    /** A phone's defaults: storage mounted (with an OBB folder) and 4 GB free, nothing granted; GameContext's flags as at launch. */
    public void setUp() {
        originalOut = System.out;
        // System.out still prints, and a copy is kept for engineOutput. Autoflush makes each
        // println visible at once.
        System.setOut(new PrintStream(new TeeStream(originalOut, engineOut), true));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.addExternalDir("sdcard");
        setFreeMegabytes(4096);
        // GameContext's statics outlive a test, so the launch values are set here again.
        GameContext.GAME_ENGINE_INIT_COMPLETED = false;
        GameContext.CAN_RENDER_FRAME = false;
        GameContext.TASK_VERSION_AND_DOWNLOAD = null;
        GameContext.BATTERY_BROADCAST_RECEIVER = null;
        GameContext.DIALOG_REPAIR = null;
        GameContext.NEW_DEVICE_ID = "";
    }

    public void tearDown() {
        System.setOut(originalOut);
        PWRDWebActivitySDK.destroy();
        GameContext.GAME_ENGINE_INIT_COMPLETED = true;
    }

    public void setFreeMegabytes(int megabytes) {
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        // At 4096-byte blocks a megabyte is 256 blocks, so 4096 MB is 1048576 blocks. The int
        // product overflows above 8388607 MB.
        ShadowStatFs.registerStats(dir, megabytes * 256, megabytes * 256, megabytes * 256);
    }

    public void grantStartPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(START_PERMISSIONS);
    }

    /** Creates the activity and calls SplashManager.run as MainActivity does. */
    public BaseActivity start() {
        return start(BaseActivity.class);
    }

    /** Creates the activity; SplashManager.run is called as MainActivity calls it (MainActivity itself calls it). */
    public BaseActivity start(Class<? extends BaseActivity> activityClass) {
        controller = Robolectric.buildActivity(activityClass).setup();
        BaseActivity activity = controller.get();
        TextView progress = (TextView) activity.findViewById(R.id.progress_text);
        // The watcher is added after setup, so texts set during creation are not recorded.
        progress.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                progressTexts.add(s.toString());
            }
        });
        // Only a plain BaseActivity gets this call here. Other classes make it themselves, so it
        // runs once.
        if (activityClass == BaseActivity.class) {
            SplashManager.run(activity);
        }
        return activity;
    }

    /** Answers the start's permission request as a user who allows it. */
    public void allowStartPermissions(BaseActivity activity) {
        grantStartPermissions();
        activity.onRequestPermissionsResult(58625, START_PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    }

    /** Runs the main looper, its clock too, until the condition holds (20 s at most). */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        // 2000 rounds of 10 ms sleep allow up to 20 s of wall time for other threads, while the
        // looper's clock moves up to 100 s.
        for (int i = 0; i < 2000 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Checks once more so that a timeout fails with a message.
        assertTrue("condition not reached", condition.call());
    }

    /** What the GPU does once rendering may start: the surface, then one frame. */
    public static void drawFrame() {
        NebulaGameGLRenderer renderer = new NebulaGameGLRenderer();
        // The renderer is called directly, so there is no GL object to pass.
        renderer.onSurfaceChanged(null, (int) GameContext.WIDTH, (int) GameContext.HEIGHT);
        renderer.onDrawFrame(null);
    }

    /** Runs a whole start of a new process, permissions granted, to the engine's first frame and what follows it. */
    public BaseActivity startToEngine() throws Exception {
        return startToEngine(BaseActivity.class);
    }

    public BaseActivity startToEngine(Class<? extends BaseActivity> activityClass) throws Exception {
        // Cleared so that the wait below is not satisfied by the flags of an earlier start.
        GameContext.GAME_ENGINE_INIT_COMPLETED = false;
        GameContext.CAN_RENDER_FRAME = false;
        grantStartPermissions();
        final BaseActivity activity = start(activityClass);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return GameContext.CAN_RENDER_FRAME;
            }
        });
        // split gives the number of occurrences plus one. For example, one earlier call gives 2,
        // and the wait needs 3 after the frame.
        final int announcements = engineOutput().split("getAnnouncementMsgFunction").length;
        drawFrame();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return engineOutput().split("getAnnouncementMsgFunction").length > announcements;
            }
        });
        return activity;
    }

    /** Waits for the engine stand-in to print the line that starts with "engine: " + call. */
    public void awaitEngine(final String call) throws Exception {
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return engineOutput().contains("engine: " + call);
            }
        });
    }

    public String engineOutput() {
        // Takes the same lock as TeeStream, so toString never reads in the middle of a write.
        synchronized (engineOut) {
            return engineOut.toString();
        }
    }

    private static class TeeStream extends java.io.OutputStream {
        private final java.io.OutputStream first;
        private final ByteArrayOutputStream second;

        TeeStream(java.io.OutputStream first, ByteArrayOutputStream second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public void write(int b) throws java.io.IOException {
            first.write(b);
            synchronized (second) {
                second.write(b);
            }
        }

        @Override
        public void write(byte[] b, int off, int len) throws java.io.IOException {
            first.write(b, off, len);
            synchronized (second) {
                second.write(b, off, len);
            }
        }
    }
}
