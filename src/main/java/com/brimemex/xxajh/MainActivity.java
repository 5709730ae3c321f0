/*
 * Main game activity that builds the OneSDK channel implementation on create, publishes it and a
 * OneAnalyticsSDK through GameContext, then starts the splash screen. Each later lifecycle, key,
 * activity-result, intent, configuration, saved-state, window and permission callback runs the
 * BaseActivity behaviour and then forwards the same event to that channel SDK. Pause and resume
 * also notify the voice system. Destroy tears down the voice and web SDKs and ends the process.
 */
package com.brimemex.xxajh;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;

import shell.BaseActivity;
import shell.GameContext;
import shell.nebula.task.VersionCheckAndDownload;
import shell.support.SplashManager;
import shell.thirdpart.ChannelSDK;
import shell.thirdpart.LiveShow173;
import shell.thirdpart.PWRDWebActivitySDK;
import shell.thirdpart.tencentaudio.GameVoiceSystem;

public class MainActivity extends BaseActivity {
	private ChannelSDK channelSDK;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // channelSDK must be assigned here before any forwarded callback runs, since every other
        // override dereferences it.
        channelSDK = new OneSDK();
		channelSDK.init(this, savedInstanceState);

		// Publishing both SDKs through GameContext lets code outside this activity reach the
		// channel and analytics implementations.
		GameContext.SDK = channelSDK;
		GameContext.ANALYTICS_SDK = new OneAnalyticsSDK();

         //启动闪页
		SplashManager.run(GameContext.CONTEXT);
		LiveShow173.setInfoListener();
	}

	@Override
	protected void onStart() {
		super.onStart();
		channelSDK.onStart(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		channelSDK.onPause(this);
		GameVoiceSystem.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		channelSDK.onResume(this);
		GameVoiceSystem.onResume(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		channelSDK.onRestart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		channelSDK.onStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		channelSDK.onDestroy(this);
		GameVoiceSystem.unInit();
		PWRDWebActivitySDK.destroy();
		// Sends the task to the back and opens the home screen, so the user lands on the launcher
		// when the process is killed below.
		moveTaskToBack(true);
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

		// Kills this app's own process instead of leaving it cached after destroy.
		Process.killProcess(Process.myPid());
		if(GameContext.TASK_VERSION_AND_DOWNLOAD != null){
			Process.killProcess(VersionCheckAndDownload.mPid);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only the back key goes to the channel SDK first. If it reports the event handled,
			// the default key handling is skipped.
			if (channelSDK.onKeyDown(this, keyCode, event)) {
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		channelSDK.onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		channelSDK.onNewIntent(this, intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		channelSDK.onConfigurationChanged(this, newConfig);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		channelSDK.onSaveInstanceState(outState);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The base back handling runs before the channel SDK hears of the press.
		channelSDK.onBackPressed();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		channelSDK.onAttachedToWindow();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		channelSDK.onDetachedFromWindow();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		channelSDK.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		channelSDK.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
