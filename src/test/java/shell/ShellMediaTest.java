/*
 * Robolectric tests for the shell's media work: movies from the bank folder or the expansion file,
 * the opening movie, picking pictures and videos from the album or the camera, and cutting,
 * measuring and saving pictures. setUp makes every media player report 5000 ms, registers
 * FakeMediaStore under the media authority with an empty map, reaches the engine and zeroes
 * MEDIA_START_TIME. showSurface calls surfaceCreated on each holder callback by hand to start
 * playback. Results are read from GameContext statics, views, written files and the engine output.
 */
package shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.brimemex.xxajh.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ShellMediaTest {
    private final ShellTestSupport host = new ShellTestSupport();
    private BaseActivity activity;

    @Before
    public void setUp() throws Exception {
        host.setUp();
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                // Every data source reports a 5000 ms duration and no preparation delay.
                return new ShadowMediaPlayer.MediaInfo(5000, 0);
            }
        });
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        FakeMediaStore.FILES.clear();
        activity = host.startToEngine();
        NativeCallJava.MEDIA_START_TIME = 0;
    }

    @After
    public void tearDown() {
        host.tearDown();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private SurfaceView showSurface() {
        idle(0);
        SurfaceView surface = (SurfaceView) activity.findViewById(R.id.game_movie_surfaceView);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(surface)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return surface;
    }

    /**
     * Returns the first declared field of type MediaPlayer on owner, private ones included, or
     * null if there is none. Superclasses are not searched.
     */
    private static MediaPlayer player(Object owner) throws Exception {
        for (Field field : owner.getClass().getDeclaredFields()) {
            if (field.getType() == MediaPlayer.class) {
                field.setAccessible(true);
                return (MediaPlayer) field.get(owner);
            }
        }
        return null;
    }

    private int count(String call) {
        // Counts the engine lines for call. Splitting with limit -1 keeps trailing empty pieces,
        // so n matches give n+1 pieces; for example, two stopMovie() lines give 3 pieces, and the
        // count is 2. Pattern.quote keeps the parentheses literal.
        return host.engineOutput().split("engine: " + java.util.regex.Pattern.quote(call), -1).length - 1;
    }

    /** The expansion file that the store installs beside the app, with the movies stored uncompressed. */
    private static void writeObb(String... names) throws Exception {
        File obb = new File(RuntimeEnvironment.getApplication().getObbDir(), "main.9.com.brimemex.swordsman.obb");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb));
        for (String name : names) {
            byte[] data = ("movie " + name).getBytes("UTF-8");
            ZipEntry entry = new ZipEntry("bank/" + name);
            // A STORED entry needs its size and CRC set before putNextEntry, or ZipOutputStream
            // throws. Each entry holds "movie " plus its name, under bank/.
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(data.length);
            CRC32 crc = new CRC32();
            crc.update(data);
            entry.setCrc(crc.getValue());
            zip.putNextEntry(entry);
            zip.write(data);
        }
        zip.close();
    }

    @Test
    public void moviesPlayFromTheBankOrTheExpansionFileAndSkipOrEnd() throws Exception {
        // An empty file in bank/ is enough for mode 0 to find the movie.
        File bank = new File(GameContext.PATH_APP_INSIDE + "bank/intro.mp4");
        bank.getParentFile().mkdirs();
        new FileOutputStream(bank).close();
        NativeCallJava.PlayMovie("intro.mp4", 0);
        showSurface();
        assertTrue(player(GameContext.VIDEO_VIEW).isPlaying());
        View skip = activity.findViewById(R.id.game_movie_skip_button);
        // In mode 0 the skip button starts hidden and shows after 3000 ms of looper time.
        assertEquals(View.GONE, skip.getVisibility());
        idle(3000);
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.performClick();
        host.awaitEngine("stopMovie()");
        assertNull(GameContext.VIDEO_VIEW);
        assertNull(activity.findViewById(R.id.game_movie_surfaceView));

        // A second PlayMovie right away, with MEDIA_START_TIME not reset, is answered with one
        // more stopMovie and no looper run. The next play zeroes the time first.
        int stops = count("stopMovie()");
        NativeCallJava.PlayMovie("intro.mp4", 0);
        assertEquals(stops + 1, count("stopMovie()"));

        writeObb("story.mp4");
        NativeCallJava.MEDIA_START_TIME = 0;
        // Mode 1 reads from the expansion file. Its skip button stays hidden past 3000 ms until
        // showMovieSkipButton is called.
        NativeCallJava.PlayMovie("story.mp4", 1);
        showSurface();
        assertTrue(player(GameContext.VIDEO_VIEW).isPlaying());
        skip = activity.findViewById(R.id.game_movie_skip_button);
        idle(3000);
        assertEquals(View.GONE, skip.getVisibility());
        NativeCallJava.showMovieSkipButton();
        idle(0);
        assertEquals(View.VISIBLE, skip.getVisibility());
        // 5000 ms of looper time lets the 5000 ms movie end. The end asks isPlayMovie and then
        // sends a stopMovie, the second one counted since stops was taken.
        idle(5000);
        host.awaitEngine("isPlayMovie()");
        ShellTestSupport.idleUntil(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return count("stopMovie()") == stops + 2;
            }
        });
        assertNull(GameContext.VIDEO_VIEW);
    }

    @Test
    public void theOpeningMovieIsSkippedByATap() throws Exception {
        writeObb("xa_cg.mp4");
        // Mode 3 plays the opening movie through GAME_CG_PLAYER, and a tap after 3000 ms ends it.
        NativeCallJava.PlayMovie("xa_cg.mp4", 3);
        SurfaceView surface = showSurface();
        assertTrue(player(GameContext.GAME_CG_PLAYER).isPlaying());
        idle(3000);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_UP at (1, 1) counts as the tap.
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        host.awaitEngine("stopMovie()");
        assertNull(GameContext.GAME_CG_PLAYER);
        assertNull(activity.findViewById(R.id.game_movie_surfaceView));
    }

    /**
     * Writes a blank PNG of the given size to the external cache dir and returns that file.
     */
    private static File picture(String name, int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /**
     * Decodes only the bounds, so no pixels are loaded; a missing or unreadable file gives -1 for
     * both.
     */
    private static int[] size(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    @Test
    public void picturesArePickedSavedAndReportedToTheEngine() throws Exception {
        String dir = GameContext.PATH_APP_INSIDE + "localdata/";
        NativeCallJava.selectImageFromAlbum("banner", 0);
        idle(0);
        // Without camera permission the shell explains first, and confirming requests the
        // permission with code 58628.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.game_camera_permission_tips1), shadowOf(ask).getMessage());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(58628, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Once the permission is granted, type 0 picks with ACTION_PICK under code 58369.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        NativeCallJava.selectImageFromAlbum("banner", 0);
        idle(0);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(58369, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri picked = FakeMediaStore.add(picture("wide.png", 400, 300));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        host.awaitEngine("selectImageEnd(" + dir + "banner, , banner, 0)");
        assertEquals(400, size(dir + "banner")[0]);
        // A 400 by 300 picture is cut to 16:9: it stays 400 wide and becomes 400 * 9 / 16 = 225
        // high.
        assertEquals(225, size(dir + "banner")[1]);

        // Type 1 offers a chooser. A result with no data makes the shell use the photo at
        // SELECT_IMAGE_TAKE_PHOTO_PATH, which here is 300 by 500 and saves 300 high.
        NativeCallJava.selectImageFromAlbum("avatar", 1);
        idle(0);
        pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        File photo = picture("photo.png", 300, 500);
        photo.renameTo(new File(GameContext.SELECT_IMAGE_TAKE_PHOTO_PATH));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, null);
        host.awaitEngine("selectImageEnd(" + dir + "avatar, , avatar, 1)");
        assertEquals(300, size(dir + "avatar")[1]);

        NativeCallJava.selectVideoFromAlbum("clip");
        idle(0);
        pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(58370, pick.requestCode);
        File video = picture("clip.mp4", 1, 1);
        // The retriever shadow supplies a 640 by 480 frame for this path at 1,000,000
        // microseconds, which is 1 s.
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(video.getPath()), 1000000,
                Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(FakeMediaStore.add(video)));
        // A video result copies the file as clip.mp4 and reports a frame picture and a small one.
        // The 640 by 480 frame is saved 640 * 9 / 16 = 360 high.
        host.awaitEngine("selectImageEnd(" + dir + "clip.png, " + dir + "small_clip.png, clip, 1)");
        assertTrue(new File(dir + "clip.mp4").exists());
        assertEquals(360, size(dir + "clip.png")[1]);
        assertEquals(GameContext.IMG_SQUARE_W_SMALL, size(dir + "small_clip.png")[0]);
    }

    @Test
    public void picturesAreCutMeasuredAndSavedToTheAlbum() throws Exception {
        String parent = picture("face.png", 200, 100).getParent() + "/";
        // getCircularImage returns the output name and reports the new file to the engine. A 200
        // by 100 picture gives a round image 100 wide, the length of its shorter side.
        assertEquals("round.png", NativeCallJava.getCircularImage(parent, "face.png", "round.png"));
        host.awaitEngine("imageAddFile(" + parent + "round.png)");
        assertEquals(100, size(parent + "round.png")[0]);
        // The folder is passed without its trailing slash and the name with a leading one. Type 1
        // yields a thumbnail IMG_RECTANGLE_W_SMALL wide.
        assertEquals("thumb.png", NativeCallJava.getThumbnailImage(parent.substring(0, parent.length() - 1), "/face.png", "thumb.png", 1));
        assertEquals(GameContext.IMG_RECTANGLE_W_SMALL, size(parent + "thumb.png")[0]);
        assertEquals(200f, NativeCallJava.getImgWidth(parent + "face.png"), 0);
        assertEquals(100f, NativeCallJava.getImgHeight(parent + "face.png"), 0);
        // A missing file measures 0.
        assertEquals(0f, NativeCallJava.getImgWidth(parent + "none.png"), 0);

        // Saving a real picture decodes it through ImageDecoder, which Robolectric's legacy graphics lacks.
        assertTrue(NativeCallJava.savePhoto(8, parent + "none.png", "none"));
        // Saving a missing file still returns true, reports result 0 to the engine and adds no
        // image file.
        idle(0);
        host.awaitEngine("sendPhoneAlbumSaveResult(0)");
        assertFalse(host.engineOutput().contains("imageAddFile(" + parent + "none"));
    }

    @Test
    public void anOpeningMovieMissingFromTheExpansionFileIsPassedOver() throws Exception {
        writeObb("story.mp4");
        // An opening movie that is absent from the expansion file is answered with stopMovie, and
        // no player or surface is left.
        NativeCallJava.PlayMovie("xa_cg.mp4", 3);
        idle(0);
        host.awaitEngine("stopMovie()");
        assertNull(GameContext.GAME_CG_PLAYER);
        assertNull(activity.findViewById(R.id.game_movie_surfaceView));
    }

    @Test
    public void picksWithNoPathThumbnailOrFrameTellTheEngineNothing() throws Exception {
        // Results go straight to onActivityResult: an album URI with no row, code 58371 with no
        // data, and a video with no frame registered. None of them sends selectImageEnd.
        GameContext.SELECT_IMAGE_TYPE = 0;
        activity.onActivityResult(58369, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/99")));
        activity.onActivityResult(58371, Activity.RESULT_OK, new Intent());
        activity.onActivityResult(58370, Activity.RESULT_OK, new Intent().setData(FakeMediaStore.add(picture("still.mp4", 1, 1))));
        idle(0);
        assertEquals(0, count("selectImageEnd("));
    }
}
