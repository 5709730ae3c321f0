/*
 * Follows the shell's start from a fresh activity through the permission request, storage and
 * free-space checks, resource copying and version checks to the engine's first frame, and also
 * covers repair, the settings detour after a refusal and the orientation listener's lifetime.
 * ShellTestSupport.start builds the activity and calls SplashManager.run as the launcher activity
 * does, so each test drives the real start sequence, while startToEngine carries it on to the
 * first frame. Starts within one test share files, which the copy and repair tests depend on, and
 * they read results back from static GameContext fields and the SHELL_SP preferences.
 */
package shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.brimemex.xxajh.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ShellStartTest {
    private final ShellTestSupport host = new ShellTestSupport();

    @Before
    public void setUp() {
        host.setUp();
    }

    @After
    public void tearDown() {
        host.tearDown();
    }

    /**
     * Goes through GameContext.CONTEXT, so each test calls it only after a start.
     */
    private static String text(int id) {
        return GameContext.CONTEXT.getString(id);
    }

    @Test
    public void startShowsWelcomeCopiesResourcesChecksVersionAndInitsEngine() throws Exception {
        // start() grants nothing, so the activity waits at its permission request, code 58625,
        // with the welcome image up.
        final BaseActivity activity = host.start();
        assertEquals(58625, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The screen size is known before any permission is granted.
        assertTrue(GameContext.WIDTH > 0 && GameContext.HEIGHT > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_bg_image).getVisibility());

        // After the grant the headset tip shows first, and it is gone once the water animation is
        // running.
        host.allowStartPermissions(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.headset_tips).getVisibility());
        ShellTestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                ImageView water = (ImageView) activity.findViewById(R.id.water_image);
                return water.getVisibility() == View.VISIBLE && ((AnimationDrawable) water.getDrawable()).isRunning();
            }
        });
        assertEquals(View.GONE, activity.findViewById(R.id.headset_tips).getVisibility());

        // CAN_RENDER_FRAME turns true only once copying and the version checks are done, but
        // engineInitNew still waits for a frame.
        ShellTestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return GameContext.CAN_RENDER_FRAME;
            }
        });
        assertTrue(new File(GameContext.PATH_EXTERNAL_STORAGE, "resVersion.xml").exists());
        assertTrue(new File(GameContext.PATH_APP_INSIDE, "MediaWeek.pak").exists());
        assertEquals(9, GameContext.SHELL_SP.getInt("versionNum", 0));
        assertTrue(host.engineOutput().contains("engine: shellCheckVersion("));
        assertTrue(host.engineOutput().contains("engine: checkResVersionNew("));
        assertTrue(!host.engineOutput().contains("engineInitNew"));
        // The init text appears both bare and with a percentage; the TextWatcher records every
        // change, so both can be looked for.
        ShellTestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return host.progressTexts.contains(text(R.string.progress_engine_init))
                        && host.progressTexts.contains(text(R.string.progress_engine_init) + "1%");
            }
        });

        // engineInitNew runs inside the first drawn frame with the app's internal path as its
        // first argument, and the announcement request comes later on the main looper, so it is
        // polled.
        ShellTestSupport.drawFrame();
        assertTrue(host.engineOutput().contains("engine: engineInitNew(" + GameContext.PATH_APP_INSIDE));
        ShellTestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return host.engineOutput().contains("engine: getAnnouncementMsgFunction(2)");
            }
        });
        // By now the battery receiver is registered and every earlier progress step has shown at
        // least once.
        assertTrue(GameContext.BATTERY_BROADCAST_RECEIVER != null);
        assertTrue(host.progressTexts.contains(text(R.string.progress_copy_tip)));
        assertTrue(host.progressTexts.contains(text(R.string.progress_check_media)));
        assertTrue(host.progressTexts.contains(text(R.string.progress_check_update)));
    }

    /**
     * Fails the test unless the newest dialog is showing, so callers always act on a visible
     * dialog.
     */
    private static AlertDialog shownDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return dialog;
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Button handlers may post work, and idling the main looper runs it before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
    }

    @Test
    public void refusedPermissionsOfferSettingsAndAreCheckedOnReturn() throws Exception {
        // One result for each of the two start permissions.
        int[] refused = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        BaseActivity first = host.start();
        // First refusal: pressing the negative button finishes the activity.
        first.onRequestPermissionsResult(58625, ShellTestSupport.START_PERMISSIONS, refused);
        assertEquals(text(R.string.permission_denied), shadowOf(shownDialog()).getMessage());
        click(shownDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(first.isFinishing());

        // Registers an activity for the app-details intent so that starting it has a target in
        // Robolectric; the second activity is tested with it.
        Intent settings = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                Uri.fromParts("package", RuntimeEnvironment.getApplication().getPackageName(), null));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.settings";
        info.activityInfo.name = "AppDetails";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(settings, info);
        BaseActivity activity = host.start();
        activity.onRequestPermissionsResult(58625, ShellTestSupport.START_PERMISSIONS, refused);
        AlertDialog dialog = shownDialog();
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(settings.getAction(), shadowOf(activity).getNextStartedActivity().getAction());
        // Coming back from settings with the permissions still refused shows a new dialog, not the
        // old one.
        host.controller.pause().resume();
        AlertDialog again = shownDialog();
        assertTrue(again != dialog);
        click(again, DialogInterface.BUTTON_POSITIVE);

        // Once the system holds the grant, the next resume carries on with the start without
        // another request result.
        host.grantStartPermissions();
        host.controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.headset_tips).getVisibility());
    }

    @Test
    public void startStopsWithoutStorageOrFreeSpace() throws Exception {
        // With storage unmounted the start shows the storage error dialog, and its positive button
        // ends the activity.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        BaseActivity noStorage = host.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(text(R.string.dialog_title_external_storage_error), shadowOf(shownDialog()).getTitle());
        click(shownDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(noStorage.isFinishing());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 100 MB free is below the 1024MB the message names, so the start stops there and never
        // stores versionNum.
        host.setFreeMegabytes(100);
        host.grantStartPermissions();
        final BaseActivity full = host.start();
        // The free-space dialog comes after the permission step and off the first pass, so it is
        // polled for.
        ShellTestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                return dialog != null && dialog.isShowing();
            }
        });
        assertEquals(text(R.string.dialog_msg_not_enough_free) + "1024MB", shadowOf(shownDialog()).getMessage());
        click(shownDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(full.isFinishing());
        assertEquals(0, GameContext.SHELL_SP.getInt("versionNum", 0));
    }

    @Test
    public void laterStartsCopyOnlyWhatTheFirstStartLeftMissing() throws Exception {
        // The first full start copies resVersion.xml; overwriting it shows whether later starts
        // copy it again.
        host.startToEngine().finish();
        String resVersion = GameContext.PATH_EXTERNAL_STORAGE + "resVersion.xml";
        String original = read(resVersion);
        Files.write(new File(resVersion).toPath(), "changed".getBytes("UTF-8"));

        // With every copied file still present, a second start leaves the changed file alone.
        host.startToEngine().finish();
        assertEquals("changed", read(resVersion));

        // Deleting one copied file makes the next start copy again, and that copy also returns
        // resVersion.xml to the first start's content.
        new File(GameContext.PATH_APP_INSIDE + "MediaWeek.pak").delete();
        host.startToEngine();
        assertTrue(new File(GameContext.PATH_APP_INSIDE + "MediaWeek.pak").exists());
        assertEquals(original, read(resVersion));
    }

    @Test
    public void repairStoresItsTypeRestartsAndRepairsOnTheNextStart() throws Exception {
        // In the repair dialog the negative button stores repair type 1 and restarts MainActivity,
        // finishing this activity.
        BaseActivity activity = host.startToEngine();
        activity.findViewById(R.id.repair).performClick();
        click(shownDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, GameContext.SHELL_SP.getInt("GAME_REPAIR", 0));
        assertEquals("com.brimemex.xxajh.MainActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // A file under base/ in the internal path and one in external storage tell the two repair
        // types apart.
        File cache = new File(GameContext.PATH_APP_INSIDE + "base/cache.bin");
        File saved = new File(GameContext.PATH_EXTERNAL_STORAGE + "save.dat");
        cache.getParentFile().mkdirs();
        cache.createNewFile();
        saved.createNewFile();
        // Type 1 deletes the internal base/ file, keeps the external one, copies resources again
        // and resets GAME_REPAIR to 0.
        activity = host.startToEngine();
        assertTrue(!cache.exists());
        assertTrue(saved.exists());
        assertTrue(new File(GameContext.PATH_APP_INSIDE + "MediaWeek.pak").exists());
        assertEquals(0, GameContext.SHELL_SP.getInt("GAME_REPAIR", -1));

        // The positive button stores type 2, which on the next start also removes the external
        // file; resVersion.xml is present afterwards.
        activity.findViewById(R.id.repair).performClick();
        click(shownDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, GameContext.SHELL_SP.getInt("GAME_REPAIR", 0));
        host.startToEngine();
        assertTrue(!saved.exists());
        assertTrue(new File(GameContext.PATH_EXTERNAL_STORAGE + "resVersion.xml").exists());
        assertEquals(0, GameContext.SHELL_SP.getInt("GAME_REPAIR", -1));
    }

    @Test
    public void aStoredBaseVersionWithoutTheCodeVersionIsCopiedAgain() throws Exception {
        host.startToEngine().finish();
        String baseVer = GameContext.PATH_EXTERNAL_STORAGE + "baseVer.xml";
        // Leaves only resBaseVer in baseVer.xml; the next start must write it again with
        // codeBaseVer added.
        Files.write(new File(baseVer).toPath(), "<version><conf resBaseVer=\"1.0.7.0\" /></version>".getBytes("UTF-8"));
        host.startToEngine();
        assertTrue(read(baseVer).contains("codeBaseVer=\"1.0.7.0\""));
    }

    @Test
    public void theOrientationListenerEndsWithTheActivity() {
        // An accelerometer must exist for the start to register a listener; exactly one is
        // registered, and destroying the activity removes it.
        ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        host.start();
        assertEquals(1, sensors.getListeners().size());
        host.controller.pause().stop().destroy();
        assertTrue(sensors.getListeners().isEmpty());
    }
}
