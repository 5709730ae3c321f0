/*
 * Plays the intro movie full screen over the activity and then runs the runnable passed to the
 * constructor. play() opens the movie from the expansion zip or the app assets, prepares it
 * asynchronously, and adds a black layout holding a SurfaceView. onPrepared starts playback,
 * surfaceCreated attaches the display and enables skipping, and onVideoSizeChanged fits the
 * surface to the screen. The runnable runs once the movie completes, is skipped by a tap, or
 * cannot be opened, and SKIP_MOVIE records whether a skip happened. handleOnPause, handleOnResume
 * and surfaceChanged share the paused flag to pause and resume playback.
 */
package shell.nebula;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.brimemex.xxajh.R;

import java.io.File;

import shell.GameContext;
import shell.NativeCallJava;
import shell.support.AppUtil;

/**
 * 开场动画播放
 */

public class GameCGPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback, View.OnTouchListener {

    /**
     * Looked up at the asset root, or under bank/ inside the expansion zip.
     */
    private static final String NAME_CG = "xa_cg.mp4";

    /**
     * Preference key in GameContext.SHELL_SP. It is read with a default of true, so a missing key
     * counts as a first start.
     */
    private static final String FIRST_START_KEY = "is_first_start";

    private Runnable runnable = null;

    private MediaPlayer mPlayer;

    private RelativeLayout layoutMovie;

    private boolean paused;

    /**
     * Set only in surfaceCreated, either at once or after 3 seconds; taps are ignored until then.
     */
    private boolean canQuit;

    /**
     * Set just before the runnable runs: true after a tap skip and false after normal completion,
     * so the runnable can read how the movie ended.
     */
    public static boolean SKIP_MOVIE = false;

    private boolean isFirstStart;

    private SurfaceView surfaceView;

    public GameCGPlayer(Runnable runnable) {
        this.runnable = runnable;
        isFirstStart = GameContext.SHELL_SP.getBoolean(FIRST_START_KEY, true);
    }

    /**
     * Leaves runnable null and isFirstStart false, so skipping is allowed as soon as the surface
     * exists and nothing runs when the movie ends.
     */
    public GameCGPlayer() {
    }

    public void play() {
        mPlayer = new MediaPlayer();

        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnVideoSizeChangedListener(this);

        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            boolean isOBB = NativeCallJava.getIsOBB();
            if (isOBB) {
                int versionCode = AppUtil.getVersionCode(GameContext.CONTEXT);
                // The version code is passed as both the main and the patch expansion version.
                ZipResourceFile zipResourceFile = APKExpansionSupport.getAPKExpansionZipFile(GameContext.CONTEXT, versionCode, versionCode);
                AssetFileDescriptor assetFileDescriptor = zipResourceFile.getAssetFileDescriptor("bank" + File.separator + NAME_CG);
                mPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            } else {
                AssetFileDescriptor assetFileDescriptor = GameContext.CONTEXT.getAssets().openFd(NAME_CG);
                mPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            }
        } catch (Exception e) {
            // Any exception while opening releases the player and runs the runnable at once. No
            // layout is added in that case, so no other callback fires.
            e.printStackTrace();
            // 读不到影片: 不播, 直接结束
            mPlayer.release();
            if (null != runnable) {
                runnable.run();
            }
            return;
        }

        mPlayer.prepareAsync();

        LayoutInflater inflater = (LayoutInflater) GameContext.CONTEXT.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutMovie = (RelativeLayout) inflater.inflate(R.layout.layout_game_movie, null);

        //黑色背景
        layoutMovie.setBackgroundColor(0xFF000000);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // Added on top of the existing content; after that, the surface and skip button can be
        // found through the activity.
        GameContext.CONTEXT.addContentView(layoutMovie, layoutParams);
        surfaceView = (SurfaceView) GameContext.CONTEXT.findViewById(R.id.game_movie_surfaceView);

        //使显示窗口位于顶层
        surfaceView.setZOrderOnTop(true);
        surfaceView.setZOrderMediaOverlay(true);

        surfaceView.getHolder().setKeepScreenOn(true);
        surfaceView.getHolder().addCallback(this);

        surfaceView.setOnTouchListener(this);

        ImageView imageView = (ImageView) GameContext.CONTEXT.findViewById(R.id.game_movie_skip_button);
        imageView.setVisibility(View.GONE);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Released before the layout is removed and the runnable runs; onTouch repeats these steps
        // on a skip.
        mediaPlayer.release();
        ((ViewGroup) layoutMovie.getParent()).removeView(layoutMovie);

        SKIP_MOVIE = false;
        if (null != runnable) {
            runnable.run();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int videoWidth, int videoHeight) {
        //按比例缩放到屏幕内
        int width = mediaPlayer.getVideoWidth();
        int height = mediaPlayer.getVideoHeight();

        // Scales so the whole video fits. For example, 1920×1080 on a 2048×1536 screen gives scale
        // max(0.9375, 0.703) = 0.9375 and a 2048×1152 surface.
        float scale = Math.max(width / GameContext.WIDTH, height / GameContext.HEIGHT);
        int ws = (int) Math.ceil(width / scale);
        int hs = (int) Math.ceil(height / scale);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ws, hs);

        //下面为接近4:3的屏幕，放大并居中
        if (GameContext.WIDTH / GameContext.HEIGHT < 1.4) {
            // Continuing that example, 2048/1536 is below 1.4, so the compound assignments
            // truncate 2048×1.33 to 2723 and 1152×1.33 to 1532. The left margin becomes -337 and
            // the top margin 2, which crops the sides.
            layoutParams.width *= 1.33;
            layoutParams.height *= 1.33;
            layoutParams.leftMargin -= (layoutParams.width - GameContext.WIDTH) / 2.0f;
            layoutParams.topMargin = (int) ((GameContext.HEIGHT - layoutParams.height) / 2.0f);
        } else {
            // Wider screens are centered instead. CENTER_IN_PARENT is a yes/no rule, so the id
            // argument only has to be nonzero.
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, layoutMovie.getId());
        }

        surfaceView.setLayoutParams(layoutParams);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // The display is attached only here, once the surface exists.
        mPlayer.setDisplay(surfaceHolder);

        // 首次启动时3秒后才允许跳过
        if (isFirstStart) {
            // The flag is committed before the delay starts, so later launches allow an immediate
            // skip even if this one never reaches 3 seconds.
            GameContext.SHELL_SP.edit().putBoolean(FIRST_START_KEY, false).commit();
            GameContext.HANDLER.postDelayed(new Runnable() {
                @Override
                public void run() {
                    canQuit = true;
                }
            }, 3000);
        } else {
            canQuit = true;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // Restarts playback paused by handleOnPause when the surface comes back.
        if (mPlayer != null && paused) {
            mPlayer.start();

            paused = false;
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                // A tap does nothing before skipping is allowed or while the player is not
                // playing. Every event returns true, so touches never reach views beneath the
                // movie.
                if (canQuit && mPlayer.isPlaying()) {
                    mPlayer.stop();
                    mPlayer.release();
                    ((ViewGroup) layoutMovie.getParent()).removeView(layoutMovie);

                    SKIP_MOVIE = true;
                    if (null != runnable) {
                        runnable.run();
                    }
                }
                return true;
        }
        return true;
    }

    public void handleOnPause() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            // paused is set only when playback was actually running, so handleOnResume never
            // starts a player that had not started.
            paused = true;
            mPlayer.pause();
        }
    }

    public void handleOnResume() {
        if (null != mPlayer && paused) {
            mPlayer.start();
            paused = false;
        }
    }
}
