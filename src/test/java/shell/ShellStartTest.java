package shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.brimemex.xxajh.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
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

    private static String text(int id) {
        return GameContext.CONTEXT.getString(id);
    }

    @Test
    public void startShowsWelcomeCopiesResourcesChecksVersionAndInitsEngine() throws Exception {
        final BaseActivity activity = host.start();
        assertEquals(58625, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(GameContext.WIDTH > 0 && GameContext.HEIGHT > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_bg_image).getVisibility());

        host.allowStartPermissions(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.headset_tips).getVisibility());
        ShellTestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                ImageView water = (ImageView) activity.findViewById(R.id.water_image);
                return water.getVisibility() == View.VISIBLE && ((AnimationDrawable) water.getDrawable()).isRunning();
            }
        });
        assertEquals(View.GONE, activity.findViewById(R.id.headset_tips).getVisibility());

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
        ShellTestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return host.progressTexts.contains(text(R.string.progress_engine_init))
                        && host.progressTexts.contains(text(R.string.progress_engine_init) + "1%");
            }
        });

        ShellTestSupport.drawFrame();
        assertTrue(host.engineOutput().contains("engine: engineInitNew(" + GameContext.PATH_APP_INSIDE));
        ShellTestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return host.engineOutput().contains("engine: getAnnouncementMsgFunction(2)");
            }
        });
        assertTrue(GameContext.BATTERY_BROADCAST_RECEIVER != null);
        assertTrue(host.progressTexts.contains(text(R.string.progress_copy_tip)));
        assertTrue(host.progressTexts.contains(text(R.string.progress_check_media)));
        assertTrue(host.progressTexts.contains(text(R.string.progress_check_update)));
    }
}
