/*
 * Shows simulated engine-initialization progress until another part of the program sets
 * `GAME_ENGINE_INIT_COMPLETED`. It then registers a battery receiver that stores the level in
 * `GameContext` and calls a native method to fetch announcements.
 */
package shell.nebula.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import com.brimemex.xxajh.R;

import shell.GameContext;

/** 等待引擎初始化并显示进度 */
public class StartRenderGameTask extends InnerAsyncTask<Void, Integer, Void> {

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// After 200 ms it hides the version labels and shows the init message. Each view is
		// null-checked because `findViewById` may return null.
		GameContext.HANDLER.postDelayed(new Runnable() {
			@Override
			public void run() {
				TextView version_curr = (TextView) GameContext.CONTEXT.findViewById(R.id.version_curr);
				TextView version_new = (TextView) GameContext.CONTEXT.findViewById(R.id.version_new);
				if(version_curr != null)
					version_curr.setVisibility(View.GONE);
				if(version_new != null)
					version_new.setVisibility(View.GONE);
				TextView progress_str = (TextView) GameContext.CONTEXT.findViewById(R.id.progress_text);
				if(progress_str != null)
					progress_str.setText(R.string.progress_engine_init);
			}
		}, 200);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		TextView progress_str = (TextView) GameContext.CONTEXT.findViewById(R.id.progress_text);
		if(progress_str != null)
			progress_str.setText(GameContext.CONTEXT.getString(R.string.progress_engine_init) + values[0] + "%");
	}

 	@Override
	protected Void doInBackground(Void... params) {
		int progress = 0;
		// Polls the shared flag with no timeout; the task ends only when the flag becomes true.
		while(!GameContext.GAME_ENGINE_INIT_COMPLETED) {
			int sleepMillis = 25;
			progress += 1;
			if(progress > 99)
				progress = 99;
			// Worked example: steps 1 to 90 take about 2.25 s at 25 ms each. From 91 on, each step
			// waits 2000 ms, and the value stays at 99 until the flag is set.
			if(progress > 90)
				sleepMillis = 2000;
			publishProgress(progress);
			try {
				Thread.sleep(sleepMillis);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		GameContext.BATTERY_BROADCAST_RECEIVER = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
					// Missing `level` extras read as 0.
					GameContext.BATTERY_LEVEL = intent.getIntExtra("level", 0);
				}
			}
		};
		// Battery-changed is a sticky broadcast, so the current level arrives right after
		// registering.
		GameContext.CONTEXT.registerReceiver(GameContext.BATTERY_BROADCAST_RECEIVER, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		getAnnouncementMsgFunction(2);//获取公告信息
	}
	/**
	 * Implemented in native code; called here with client value 2.
	 */
	public native static void getAnnouncementMsgFunction(int client);

}
