/*
 * Chooses how to prepare the game's local resource files, runs that preparation on a background
 * thread, and on success starts the version check and download task. `getResourceHandler` picks a
 * handler by checking several things in order: the saved install version number, whether three
 * marker files exist, base-version attributes in the stored and bundled `baseVer.xml`, and the
 * pending `GAME_REPAIR` value. `doInBackground` first calls the handler's `storageTips`, then
 * `cleanResources`, then `copyResources`. When `storageTips` returns true or throws, a dialog is
 * posted to the main handler and the result is false. Confirming any of these dialogs finishes the
 * activity.
 */
package shell.nebula.task;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.util.Xml;
import android.widget.TextView;

import com.brimemex.xxajh.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import shell.GameContext;
import shell.NativeCallJava;
import shell.support.AppUtil;

/** 拷贝资源
 *
 */
public class CopyTask extends InnerAsyncTask<Void, Integer, Boolean> {

	/**
	 * Runs on the UI thread before the background work and switches the progress label to the copy
	 * message.
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		((TextView) GameContext.CONTEXT.findViewById(R.id.progress_text)).setText(R.string.progress_copy_tip);
	}

	/**
	 * Only delegates; nothing in this task calls `publishProgress`.
	 */
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		ResourceHandler handler = getResourceHandler();
		// No handler means nothing needs preparing; true still lets `onPostExecute` start the
		// version check.
		if (handler == null) return true;
		try {
			// True means the handler has already posted its own dialog, so the chain stops here
			// and waits for the user to confirm.
			if (handler.storageTips()) return false;
		} catch (Exception e) {
			// Any exception from the storage check is shown as an external storage error; the
			// dialog is posted because this method runs off the UI thread.
			GameContext.HANDLER.post(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder builder = AppUtil.createBuilder(R.string.dialog_title_external_storage_error, R.string.dialog_msg_external_storage_error);
					builder.setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							NativeCallJava.analysisEvent("alert_confirm_copySDCardException", "");
							AppUtil.activityFinish(GameContext.CONTEXT,CopyTask.this);
						}
					});
					builder.show();
					NativeCallJava.analysisEvent("alert_show_copySDCardException", "");
				}
			});
			return false;
		}
		// Cleaning must come before copying, otherwise handlers that wipe whole directories would
		// delete the files just extracted.
		handler.cleanResources();
		handler.copyResources();
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// A cancelled or failed run ends here, so no version check starts while an error dialog is
		// waiting.
		if (isCancelled()) return;
		if(!result) return;
		// The new task is kept in the shared `GameContext` field before it is executed.
		GameContext.TASK_VERSION_AND_DOWNLOAD = new VersionCheckAndDownload();
		GameContext.TASK_VERSION_AND_DOWNLOAD.execute();
	}

	/** 拷贝资源任务序列化 */
	public interface ResourceHandler {
		/**
		 * Returns true after posting an error dialog, which aborts the run. It is always called
		 * before `cleanResources`, which is always called before `copyResources`.
		 */
		boolean storageTips() throws Exception;
		void cleanResources();
		void copyResources();
	}

	/**
	 * Default handler for a first install or missing marker files: it checks space and the OBB,
	 * deletes nothing, and extracts all configured assets.
	 */
	public class BaseResourceHandler implements ResourceHandler {
		@Override
		public boolean storageTips() throws Exception {
			// The value shown in the dialog followed by "MB": 1024 for `RES_FULL_IN_APP`, 50 for
			// `RES_BEFOREHAND` and `RES_OBB`, and 2048 for `RES_CDN` and any other type.
			int needSpace = 2048;
			switch (GameContext.GAME_RES_TYPE) {
				case RES_FULL_IN_APP: needSpace = 1024; break;
				case RES_CDN: break;
				// `RES_BEFOREHAND` falls through into `RES_OBB`. If the OBB check passes, control
				// leaves the switch and reaches the free-space check with 50.
				case RES_BEFOREHAND:
				case RES_OBB:
					// 1，obb 资源判断
					needSpace = 50;
					// Only tested when the native side reports OBB use; a failed `checkOBB` posts
					// the OBB dialog and aborts.
					if (NativeCallJava.getIsOBB() && !AppUtil.checkOBB("Main", 1.2582912E09)) {
						GameContext.HANDLER.post(new Runnable() {
							@Override
							public void run() {
								AlertDialog.Builder builder =
										AppUtil.createBuilder(
												GameContext.CONTEXT.getString(R.string.dialog_title_load_obb_failed),
												GameContext.CONTEXT.getString(R.string.dialog_msg_load_obb_failed));
								builder.setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										NativeCallJava.analysisEvent("alert_confirm_load_obb_failed", "");
										AppUtil.activityFinish(GameContext.CONTEXT,CopyTask.this);
									}
								});
								builder.show();
								NativeCallJava.analysisEvent("alert_show_load_obb_failed", "");
							}
						});
						return true;
					}
			}
			// 2，剩余空间判断
			if (!AppUtil.haveEnoughFree(AppUtil.getSDCardPath(GameContext.CONTEXT), needSpace)) {
				// Copied into a final local because the anonymous `Runnable` can capture only
				// final locals.
				final int finalNeedSpace = needSpace;
				GameContext.HANDLER.post(new Runnable() {
					@Override
					public void run() {
						// For example, with `needSpace` 1024 the message ends in "1024MB".
						AlertDialog.Builder builder =
								AppUtil.createBuilder(
										GameContext.CONTEXT.getString(R.string.dialog_title_not_enough_free),
										GameContext.CONTEXT.getString(R.string.dialog_msg_not_enough_free) + finalNeedSpace + "MB");
						builder.setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								NativeCallJava.analysisEvent("alert_confirm_not_enough_free", "");
								AppUtil.activityFinish(GameContext.CONTEXT,CopyTask.this);
							}
						});
						builder.show();
						NativeCallJava.analysisEvent("alert_show_not_enough_free", "");
					}
				});
				// Returning true here makes `doInBackground` return false, so `onPostExecute` does
				// nothing.
				return true;
			}
			return false;
		}

		@Override
		public void cleanResources() {}

		/**
		 * Extracts two asset folders, named by string resources, into external storage and into
		 * the app's internal directory, then writes `versionNum`. That nonzero value is what later
		 * lets `getResourceHandler` skip the first-install path.
		 */
		@Override
		public void copyResources() {
			switch (GameContext.GAME_RES_TYPE) {
				// All four listed types extract the same way; any other type skips extraction but
				// still gets the folder copy and the version write.
				case RES_FULL_IN_APP: case RES_OBB: case RES_BEFOREHAND:
				case RES_CDN: {
					// 抽取资源文件到本地存储和安装包内部目录
					String external = GameContext.CONTEXT.getString(R.string.config_assets_external_storage_dir);
					String inside = GameContext.CONTEXT.getString(R.string.config_assets_copy_app_dir);
					AppUtil.copyAssets(GameContext.CONTEXT, external, GameContext.PATH_EXTERNAL_STORAGE);
					AppUtil.copyAssets(GameContext.CONTEXT, inside, GameContext.PATH_APP_INSIDE);
					break;
				}
				default:break;
			}
			int pakMediaType = GameContext.CONTEXT.getResources().getInteger(R.integer.pakMediaType);
			// A debug build or a positive `pakMediaType` also copies a media folder from the
			// external storage root into the internal directory.
			if (AppUtil.isDebug(GameContext.CONTEXT.getApplicationContext()) || pakMediaType > 0) {
				AppUtil.copyFolder(Environment.getExternalStorageDirectory().toString() + File.separator + "xiaoaomedia", GameContext.PATH_APP_INSIDE);
			}
			// 更新安装版本号
			GameContext.SHELL_SP.edit().putInt("versionNum", AppUtil.getVersionCode(GameContext.CONTEXT)).commit();
		}
	}
	/** 重新生成资源文件 */
	public class ResourceHandlerVersionOverride extends BaseResourceHandler {
		/**
		 * Deletes both resource directories, empties the three stored md5 entries and clears
		 * `download_zip_flag`; the inherited `copyResources` then re-extracts everything.
		 */
		@Override
		public void cleanResources() {
			AppUtil.deleteForRepair(GameContext.PATH_EXTERNAL_STORAGE);
			AppUtil.deleteForRepair(GameContext.PATH_APP_INSIDE);
			GameContext.SHELL_SP.edit().putString("forceMd5", "").commit();
			GameContext.SHELL_SP.edit().putString("media1Md5", "").commit();
			GameContext.SHELL_SP.edit().putString("media2Md5", "").commit();
			GameContext.SHELL_SP.edit().putBoolean("download_zip_flag", false).commit();
		}
	}
	/** 删除libSwordsman.so 并重新拷贝版本文件 */
	public class ResourceHandlerCodeOverride implements ResourceHandler {
		/**
		 * Skips the space check and copying entirely. Because `copyResources` is empty,
		 * `versionNum` is not rewritten on this path.
		 */
		@Override
		public boolean storageTips() throws Exception { return false; }

		@Override
		public void cleanResources() {
			// Removes the native library file from the internal directory and re-extracts only
			// `baseVer.xml` and `codeVersion.xml`. The refreshed `baseVer.xml` then matches on the
			// next launch.
			AppUtil.delete(GameContext.PATH_APP_INSIDE + "libSwordsman.so");
			AppUtil.copyAssets(GameContext.CONTEXT,
					GameContext.CONTEXT.getString(R.string.config_assets_external_storage_dir),
					GameContext.PATH_EXTERNAL_STORAGE, "baseVer.xml");
			AppUtil.copyAssets(GameContext.CONTEXT,
					GameContext.CONTEXT.getString(R.string.config_assets_external_storage_dir),
					GameContext.PATH_EXTERNAL_STORAGE, "codeVersion.xml");
		}

		@Override
		public void copyResources() {}
	}
	/** 按需修复资源文件 */
	public class ResourceHandlerQuickRepair extends BaseResourceHandler {
		/**
		 * Deletes only the files listed in two string-array resources; the inherited copy step
		 * then restores them from assets.
		 */
		@Override
		public void cleanResources() {
			String[] externalRes = GameContext.CONTEXT.getResources().getStringArray(R.array.config_repair_1_external);
			String[] insideRes = GameContext.CONTEXT.getResources().getStringArray(R.array.config_repair_1_inside);
			for (String item : externalRes) AppUtil.delete(GameContext.PATH_EXTERNAL_STORAGE + item);
			for (String item : insideRes) AppUtil.delete(GameContext.PATH_APP_INSIDE + item);
			// Resetting to 0 keeps the next launch from picking a repair handler again.
			GameContext.SHELL_SP.edit().putInt("GAME_REPAIR", 0).commit();
		}
	}
	public class ResourceHandlerCompleteRepair extends ResourceHandlerVersionOverride {
		@Override
		public void cleanResources() {
			// Performs the full version-override wipe, then clears the repair request.
			super.cleanResources();
			GameContext.SHELL_SP.edit().putInt("GAME_REPAIR", 0).commit();
		}
	}
	/** 决定拷贝任务序列化类型 */
	private ResourceHandler getResourceHandler() {
		// A missing key reads as 0 and is treated as a first install.
		final int versionNum = GameContext.SHELL_SP.getInt("versionNum", 0);
		if (versionNum == 0) return new BaseResourceHandler(); //首次拷贝
		// 判断resVersion是否存在
		File resVersionFile = new File(GameContext.PATH_EXTERNAL_STORAGE + "resVersion.xml");
		// 判断codeVersion是否存在
		File codeVersionFile = new File(GameContext.PATH_EXTERNAL_STORAGE + "codeVersion.xml");
		// 判断MediaWeek.pak是否存在
		File mediaWeekFile = new File(GameContext.PATH_APP_INSIDE + "MediaWeek.pak");
		// If any marker file is absent, the full base copy runs even when a repair was requested.
		if (!resVersionFile.exists() || !codeVersionFile.exists() || !mediaWeekFile.exists())
			return new BaseResourceHandler();
		// 判断 resBaseVer
		if (baseXmlCompare("baseVer.xml", "resBaseVer"))
			return new ResourceHandlerVersionOverride();
		// Reached only when `resBaseVer` matches, so a change to both attributes gets the full
		// version override.
		if (baseXmlCompare("baseVer.xml", "codeBaseVer"))
			return new ResourceHandlerCodeOverride();
		// 判断任务类型
		int repairType = GameContext.SHELL_SP.getInt("GAME_REPAIR", 0);
		if (repairType == 1) return new ResourceHandlerQuickRepair(); // 轻量级修复
		if (repairType == 2) return new ResourceHandlerCompleteRepair();
		// No version change and no repair request (`GAME_REPAIR` not 1 or 2) leaves the installed
		// files as they are.
		return null;
	}

	/**
	 * Returns true when the stored file is missing or the attribute differs from the bundled copy
	 * under `resource/`. For example, stored "3" against bundled "4" gives true, so the handler is
	 * replaced.
	 */
	private boolean baseXmlCompare(String fileName, String attrName) {
		String v_old = "";
		String v_new = "";
		final File file = new File(GameContext.PATH_EXTERNAL_STORAGE + fileName);
		if (!file.exists()) return true;
		InputStream stream;
		try {
			stream = new FileInputStream(file);
			XmlPullParser xmlParser = Xml.newPullParser();
			xmlParser.setInput(stream, "utf-8");
			int evtType = xmlParser.getEventType();
			// Stops at the first `conf` tag with a non-empty value; otherwise the value from the
			// last `conf` seen remains, or the initial value if there is none.
			while (evtType != XmlPullParser.END_DOCUMENT) {
				if (evtType == XmlPullParser.START_TAG) {
					if (xmlParser.getName().equals("conf")) {
						v_old = xmlParser.getAttributeValue(null, attrName);
						if (v_old != null && !v_old.isEmpty()) break;
					}
				}
				evtType = xmlParser.next();
			}
			stream.close();
			// The bundled copy is read from assets with the same parsing rules.
			stream = GameContext.CONTEXT.getAssets().open("resource" + File.separator + fileName);
			xmlParser = Xml.newPullParser();
			xmlParser.setInput(stream, "utf-8");
			evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				if (evtType == XmlPullParser.START_TAG) {
					if (xmlParser.getName().equals("conf")) {
						v_new = xmlParser.getAttributeValue(null, attrName);
						if (v_new != null && !v_new.isEmpty()) break;
					}
				}
				evtType = xmlParser.next();
			}
			stream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 出错时比较已读取到的值; 缺这个属性时值为 null
		return !(v_old == null ? v_new == null : v_old.equals(v_new));
	}
}
