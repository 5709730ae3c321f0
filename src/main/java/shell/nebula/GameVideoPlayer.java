/*
 * Plays a movie full screen over the game and reports its end to native code. playMedia opens the
 * movie from a path, the expansion zip or the APK assets, prepares the MediaPlayer asynchronously,
 * and adds a black layout with a SurfaceView on top of the activity. When the surface is created,
 * MyCallBack attaches it to the player and calls native isPlayMovie. Completion and a skip click
 * call removeMedia and queue native stopMovie on the game view, and a load failure queues
 * stopMovie as well. The skip button stays hidden until three seconds pass for type 0, or until
 * showMovieSkipButton runs for type 1.
 */
package shell.nebula;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.brimemex.xxajh.R;

import java.io.File;
import java.io.FileInputStream;

import shell.GameContext;
import shell.NativeCallJava;
import shell.support.AppUtil;

public class GameVideoPlayer implements
		OnBufferingUpdateListener,
		OnCompletionListener,
		OnErrorListener {

	private MediaPlayer mMediaPlayer;

	private ImageView skipButton;

	/**
	 * Type 0 or 1 selects how the skip button becomes available, and canQuit gates the skip click.
	 */
	private int type;
	private boolean canQuit;

	private RelativeLayout layoutMovie;
	private SurfaceView surfaceView;
	private String filename;

	public void playMedia(String filename,String bankName,int type){
		// A call made while a movie is playing tears down the current movie and returns without
		// starting the new file.
		if(mMediaPlayer!=null && mMediaPlayer.isPlaying()){
			mMediaPlayer.reset();
			removeMedia();
		}
		else
		{
			this.filename=filename;
			this.type=type;
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnBufferingUpdateListener(this);
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			try {
				File file = new File(filename);
				if(file.exists()){
					FileInputStream fis = new FileInputStream(file);
					mMediaPlayer.setDataSource(fis.getFD());  
					fis.close();
				}else{
					// When the path is not a file on disk, the movie is read as bank/<bankName>.
					// It comes from the expansion zip when getIsOBB is true, with the version code
					// passed as both main and patch version, and from the APK assets otherwise.
					// The offset and length are needed because the entry sits inside a larger
					// file.
					if (NativeCallJava.getIsOBB()) {
						final int version = AppUtil.getVersionCode(GameContext.CONTEXT);
			            final ZipResourceFile apkxFile = APKExpansionSupport.getAPKExpansionZipFile(GameContext.CONTEXT, version, version);
			            AssetFileDescriptor fileDescriptor = apkxFile.getAssetFileDescriptor("bank"+File.separator+bankName);  
			            mMediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
			            		fileDescriptor.getStartOffset(),
								fileDescriptor.getLength());
					}
					else
					{
						AssetFileDescriptor fileDescriptor = GameContext.CONTEXT.getAssets().openFd("bank"+File.separator+bankName);  
						mMediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
								fileDescriptor.getStartOffset(),
								fileDescriptor.getLength());
					}
				}
				// Listeners are attached before prepareAsync, so playback starts from onPrepared
				// once preparation finishes.
				mMediaPlayer.setOnPreparedListener(new OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						mMediaPlayer.start();
						mMediaPlayer.setLooping(false);
					}
				});
				
				mMediaPlayer.setOnVideoSizeChangedListener(new OnVideoSizeChangedListener() {
					@Override
					public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
						int vWidth = mp.getVideoWidth();
						int vHeight = mp.getVideoHeight();
	            		// Fits the video inside GameContext.WIDTH by HEIGHT while keeping its
	            		// aspect ratio, with the larger ratio deciding the scale. For 640x480 on
	            		// 1920x1080 the ratios are 0.333 and 0.444, which gives 1440x1080,
	            		// centered on black.
	            		float widthScale = ((float)vWidth) / GameContext.WIDTH;
	            		float heightScale = ((float)vHeight) / GameContext.HEIGHT;
	            		float scale = Math.max(widthScale, heightScale);
	            		vWidth = (int)Math.ceil((float)vWidth/scale);
	            		vHeight = (int)Math.ceil((float)vHeight/scale);
	            		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(vWidth,vHeight);
		            	layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, layoutMovie.getId());
	            		surfaceView.setLayoutParams(layoutParams);
					}
				});
				
				mMediaPlayer.prepareAsync();// prepare自动播放  
			} catch (Exception e) {  
				e.printStackTrace();
				// 读不到影片: 不加黑幕, 释放播放器并当作已播完
				mMediaPlayer.release();
				// Cleared so that later checks of VIDEO_VIEW, such as the skip click, treat no
				// movie as showing.
				GameContext.VIDEO_VIEW = null;
				GameContext.GAME_VIEW.queueEvent(new Runnable() {
					@Override
					public void run() {
						stopMovie();
					}
				});
				return;
			} 
			
			
			LayoutInflater inflater = (LayoutInflater)GameContext.CONTEXT.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent and then added as a full-screen content view above the
			// game.
			layoutMovie = (RelativeLayout)inflater.inflate(R.layout.layout_game_movie, null);
			layoutMovie.setBackgroundColor(0xff000000);
			RelativeLayout.LayoutParams layParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			GameContext.CONTEXT.addContentView(layoutMovie, layParams);
		    
			surfaceView = (SurfaceView)GameContext.CONTEXT.findViewById(R.id.game_movie_surfaceView);
			// Places the video surface above the activity window so that the game view does not
			// cover it.
			surfaceView.setZOrderOnTop(true);
			surfaceView.setZOrderMediaOverlay(true);
			surfaceView.getHolder().setKeepScreenOn(true);
		    surfaceView.getHolder().addCallback(new MyCallBack());
		    // Consuming every touch keeps the surface's taps from going on to the game while the
		    // movie plays.
		    surfaceView.setOnTouchListener(new OnTouchListener() {
		        @Override
		        public boolean onTouch(View v, MotionEvent event) {
		        	return true;
		        }
		    });

		    skipButton = (ImageView)GameContext.CONTEXT.findViewById(R.id.game_movie_skip_button);
		    skipButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Skipping needs both a showing movie and canQuit; otherwise the click does
					// nothing.
					if (GameContext.VIDEO_VIEW != null) {
						if(canQuit){
					    	removeMedia();
							GameContext.GAME_VIEW.queueEvent(new Runnable() {
								@Override
								public void run() {
									stopMovie();
								}
							});
						}
					}
				}
			});
		    skipButton.setVisibility(View.GONE);
		}
	}
	private class MyCallBack implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
			// The player gets its display only once the surface exists, and native isPlayMovie is
			// called after that.
			mMediaPlayer.setDisplay(holder);
			//type为0时三秒后可跳过
		    if(type==0){
				GameContext.HANDLER.postDelayed(new Runnable() {
					@Override
					public void run() {
						canQuit = true;
						if (skipButton != null) skipButton.setVisibility(View.VISIBLE);
					}
				}, 3*1000);
		    }
			isPlayMovie();
        }
        
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }
    }
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		removeMedia();
		GameContext.GAME_VIEW.queueEvent(new Runnable() {
			@Override
			public void run() {
				stopMovie();				
			}
		});
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false makes MediaPlayer call onCompletion, so an error ends the movie the same
		// way as reaching its end.
		return false;
	}

	public static native void stopMovie();
	public native void isPlayMovie();

	public void removeMedia(){
		
		// With VIDEO_VIEW null, only the player is stopped and released; otherwise the movie
		// layout is also detached from its parent and VIDEO_VIEW is cleared.
		if(GameContext.VIDEO_VIEW == null){
			
			if(mMediaPlayer != null){
				mMediaPlayer.stop();
				mMediaPlayer.release();
			}
			
		}else{
			
			mMediaPlayer.stop();
			mMediaPlayer.release();
			ViewGroup parentView = (ViewGroup)layoutMovie.getParent();
			parentView.removeView(layoutMovie);
			GameContext.VIDEO_VIEW = null;
			
		}
	}
	public void showMovieSkipButton(){
		canQuit=true;
		// canQuit is set for any type, but the button is shown here only for type 1; for type 0 it
		// appears from the three-second timer.
		if(skipButton!=null && type==1){
		     skipButton.setVisibility(View.VISIBLE);
		}
	}
}
