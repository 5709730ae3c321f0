/*
 * Exercises NativeCallJava's cloud-file, live-show and chat calls and GameVoiceSystem's microphone
 * handling against a running StubServer, then checks what the server recorded, what the engine
 * printed and the recorder's state. Every test first runs a whole start to the engine, so the
 * activity and GameContext paths exist before any call is made. Work done off the main thread is
 * awaited by polling with idleUntil or awaitEngine, which both advance the main looper between
 * checks.
 */
package shell;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.media.AudioRecord;
import android.os.Looper;

import com.brimemex.xxajh.R;
import com.tortatix.show.sdk.ShowHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import shell.thirdpart.LiveShow173;
import shell.thirdpart.tencentaudio.GameVoiceSystem;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ShellServicesTest {
    /**
     * Captures System.out and holds the activity controller; tearDown must go through it so
     * System.out is restored after each test.
     */
    private final ShellTestSupport host = new ShellTestSupport();
    private StubServer server;
    private BaseActivity activity;

    @Before
    public void setUp() throws Exception {
        host.setUp();
        server = StubServer.start();
        server.reset();
        // startToEngine returns only after the first frame has led to a further
        // getAnnouncementMsgFunction call, so the engine is ready for the calls below.
        activity = host.startToEngine();
    }

    @After
    public void tearDown() {
        host.tearDown();
    }

    @Test
    public void cloudFilesMoveBetweenTheAppAndTheStore() throws Exception {
        // The 10 bytes of "voice data" are the length the download wait checks for later.
        File voice = new File(GameContext.PATH_APP_INSIDE, "voice.amr");
        Files.write(voice.toPath(), "voice data".getBytes("UTF-8"));
        // Every remote name is this prefix plus a file name, and the server keys each upload by
        // that file name alone, as "voice.amr" and "copy.amr" show.
        String store = activity.getString(R.string.qcloud_base_url);
        NativeCallJava.uploadToQCloud(voice.getPath(), store + "voice.amr");
        NativeCallJava.uploadToQCloud(voice.getPath(), store + "copy.amr");
        // The map is read under the server's lock because the uploads are recorded while this
        // thread polls.
        ShellTestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                synchronized (server) {
                    return server.files.containsKey("copy.amr");
                }
            }
        });
        assertArrayEquals("voice data".getBytes("UTF-8"), server.files.get("voice.amr"));

        // The target sits in a down/ subfolder that this test never creates.
        final File back = new File(GameContext.PATH_APP_INSIDE, "down/voice.amr");
        NativeCallJava.downloadFromQCloud(back.getPath(), store + "voice.amr");
        // A name the server doesn't hold must leave no local file behind, which the check after
        // the wait asserts.
        NativeCallJava.downloadFromQCloud(GameContext.PATH_APP_INSIDE + "none.amr", store + "none.amr");
        // Waiting on the full 10 bytes, not on existence alone, keeps a partly written file from
        // passing.
        ShellTestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return back.exists() && back.length() == 10;
            }
        });
        assertTrue(!new File(GameContext.PATH_APP_INSIDE + "none.amr").exists());

        // Deletes take bare names: one name, or a JSON array of names, both without the base URL.
        NativeCallJava.deleteOneQCloudFile("voice.amr");
        NativeCallJava.deleteMultiQCloudFile("[\"copy.amr\"]");
        ShellTestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                synchronized (server) {
                    return server.files.isEmpty();
                }
            }
        });
    }

    @Test
    public void liveShowRoomsChatAndGiftsReachTheEngine() throws Exception {
        // Clears ShowHelper's static instance by reflection so no object from an earlier test in
        // this JVM is reused.
        Field helper = ShowHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        helper.set(null, null);
        // These room fields are what later reach the engine in the SetGirlRoomInfo and SetGirlInfo
        // lines, renamed to Roomid, Roomname, Nick, Uuid and Theme.
        server.addRoom(LiveShow173.GAMEID, "1001", "Dance hall", "dance", "Lily", "artist-1", "rtmp://127.0.0.1/live/1001");
        LiveShow173.setInfoListener();

        NativeCallJava.requestBeautifulGirlsRoom("dance", "1");
        host.awaitEngine("SetGirlRoomInfo(1021, [{\"Roomid\":\"1001\",\"Roomname\":\"Dance hall\",\"Nick\":\"Lily\",\"Uuid\":\"artist-1\",\"Theme\":\"dance\"}])");

        // The awaited prefix proves only that the later line arrived; the room line is checked in
        // the full output afterwards.
        NativeCallJava.startBeautifulGirls("token-1", "hero", "");
        host.awaitEngine("SetGirlInfo(1009, ");
        assertTrue(host.engineOutput().contains("SetGirlInfo(1005, {\"Nick\":\"Lily\",\"Roomid\":\"1001\",\"Roomname\":\"Dance hall\",\"Uuid\":\"artist-1\"})"));
        // ON_PLAYING is static, set while playing and cleared again by stopBeautifulGirls.
        assertTrue(LiveShow173.ON_PLAYING);

        NativeCallJava.sendBeautifulGirlsMsg("hello");
        host.awaitEngine("SetGirlInfo(1013, ");
        assertEquals("hello", server.messages.get(0).get("text").getAsString());
        NativeCallJava.sendBeautifulGirlsGift("token-1", "hero", 1001, "7", "2", "100", "rand-1");
        host.awaitEngine("SetGirlInfo(1016, ");
        // The chat message's uuid must equal the id the server issued at login for "hero", which
        // ties the chat to the startBeautifulGirls login.
        assertEquals(server.logins.get("hero"), server.messages.get(0).get("uuid").getAsString());
        assertTrue(!server.gifts.get(0).get("sign").getAsString().isEmpty());

        NativeCallJava.stopBeautifulGirls();
        // Stopping gives two lines under the same code, one with a JSON array and one with text,
        // so both are awaited.
        host.awaitEngine("SetGirlInfo(1010, [{");
        host.awaitEngine("SetGirlInfo(1010, 播放停止)");
        assertTrue(!LiveShow173.ON_PLAYING);
    }

    /**
     * GameVoiceSystem's private static recorder, null while the microphone is closed.
     */
    private static AudioRecord record() throws Exception {
        Field field = GameVoiceSystem.class.getDeclaredField("record");
        field.setAccessible(true);
        return (AudioRecord) field.get(null);
    }

    @Test
    public void theMicrophoneOpensOnGrantAndFollowsTheActivity() throws Exception {
        String[] mic = {Manifest.permission.RECORD_AUDIO};
        // An empty result array, as Android sends for an interrupted request, must not open the
        // microphone; only the denial after it shows the dialog.
        activity.onRequestPermissionsResult(58627, mic, new int[0]);
        activity.onRequestPermissionsResult(58627, mic, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.permission_denied2), shadowOf(dialog).getMessage());
        assertNull(record());

        // Granting opens the recorder and starts it; onPause stops it, onResume restarts it and
        // unInit drops it back to null.
        activity.onRequestPermissionsResult(58627, mic, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(AudioRecord.RECORDSTATE_RECORDING, record().getRecordingState());
        GameVoiceSystem.onPause(activity);
        assertEquals(AudioRecord.RECORDSTATE_STOPPED, record().getRecordingState());
        GameVoiceSystem.onResume(activity);
        assertEquals(AudioRecord.RECORDSTATE_RECORDING, record().getRecordingState());
        GameVoiceSystem.unInit();
        assertNull(record());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
