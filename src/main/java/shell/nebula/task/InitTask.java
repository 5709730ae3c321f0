/*
 * Prepares the loading screen and the shared paths, then starts the copy task. `onPreExecute`
 * shows the headset image scaled to the screen. The background step stores the internal files
 * path, APK path, OBB directory and resource type in `GameContext`. Two seconds later the loading
 * background and water animation appear, and a `CopyTask` is queued.
 */
package shell.nebula.task;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.brimemex.xxajh.R;

import java.io.File;

import shell.GameContext;
import shell.support.AppUtil;
import shell.support.ResourceUtil;

/** 初始化路径与资源类型，显示加载界面后启动拷贝任务 */
public class InitTask extends InnerAsyncTask<Void, Void, Void> {

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Bitmap bitmap = ResourceUtil.readBitMapW(GameContext.CONTEXT, GameContext.CONTEXT.getResources(), R.drawable.headset, (int) GameContext.WIDTH, (int)GameContext.HEIGHT);
		((ImageView) GameContext.CONTEXT.findViewById(R.id.loading_bg_image)).setImageBitmap(bitmap);
		GameContext.CONTEXT.findViewById(R.id.headset_tips).setVisibility(View.VISIBLE);
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Ends with a separator so other code can append file names directly, as `CopyTask` does.
		GameContext.PATH_APP_INSIDE = GameContext.CONTEXT.getFilesDir().getPath()  + File.separator;
		GameContext.PATH_APK_INSTALL = GameContext.CONTEXT.getPackageResourcePath();
		// 获取obb路径
		GameContext.PATH_OBB = GameContext.CONTEXT.getObbDir().getAbsolutePath();

		if(AppUtil.isDebug(GameContext.CONTEXT.getApplicationContext())){
			File file = new File(GameContext.PATH_APP_INSIDE);
			System.out.println(file.getAbsolutePath());
		}
		GameContext.GameResType resType = GameContext.GameResType.getGameResType(GameContext.CONTEXT.getResources().getInteger(R.integer.config_game_res_type));
		// An integer with no matching type falls back to `RES_FULL_IN_APP`.
		GameContext.GAME_RES_TYPE = (resType == null ? GameContext.GameResType.RES_FULL_IN_APP : resType);
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if(isCancelled()) return;
		// Keeps the headset screen visible for 2000 ms before switching to the loading screen.
		GameContext.HANDLER.postDelayed(new Runnable() {
			@Override
			public void run() {
					Bitmap bitmap = ResourceUtil.readBitMapH(GameContext.CONTEXT, GameContext.CONTEXT.getResources(), R.drawable.loading_bg, (int)GameContext.WIDTH, (int)GameContext.HEIGHT);
					((ImageView) GameContext.CONTEXT.findViewById(R.id.loading_bg_image)).setImageBitmap(bitmap);
					GameContext.CONTEXT.findViewById(R.id.headset_tips).setVisibility(View.GONE);
					ImageView water_image = (ImageView) GameContext.CONTEXT.findViewById(R.id.water_image);
					water_image.setVisibility(View.VISIBLE);
					water_image.setImageResource(R.drawable.water_animlist);
					// The cast relies on `water_animlist` being an animation-list drawable.
					AnimationDrawable anim = (AnimationDrawable) water_image.getDrawable();
					anim.start();
					// Queued as a separate message, so the copy task starts only after this
					// runnable has finished setting up the screen.
					GameContext.HANDLER.post(new Runnable() {
						@Override
						public void run() {
							new CopyTask().execute();
						}
					});
			}
		}, 2000);
	}
}
