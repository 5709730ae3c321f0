/*
 * Exposes static entry points that the native game layer calls to reach Android services, the
 * channel SDK, web views, media players, image tools and downloads. Most methods that touch UI or
 * the SDK post a Runnable to GameContext.HANDLER, so the native caller returns at once and the
 * work runs later on that handler's thread. Results that must reach native code go back through
 * the native methods declared here, queued onto the GL thread with GAME_VIEW.queueEvent or
 * runOnGLThread. Long tasks such as resource downloads run on new threads and report completion
 * through those callbacks or through static flags that native code polls. Shared state lives
 * mostly in GameContext static fields and the SHELL_SP preferences, plus a few static fields of
 * this class.
 */
package shell;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brimemex.xxajh.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shell.nebula.GameCGPlayer;
import shell.nebula.GameEditBoxAndImm;
import shell.nebula.GameVideoPlayer;
import shell.nebula.opengles.NebulaGameGLRenderer;
import shell.support.AppUtil;
import shell.thirdpart.LiveShow173;
import shell.thirdpart.PWRDPassLinkedWebClient;
import shell.thirdpart.PWRDWebActivitySDK;
import shell.thirdpart.QCloudService;

/**
 * 供native层直接调用的安卓接口
 * 
 */
public class NativeCallJava {

	/**
	 * Captured once when the class is initialised, from the API level of the running platform.
	 */
	public static int currentSDKVersion = android.os.Build.VERSION.SDK_INT;

	public static boolean lockThread;

	public static Runnable sendUrlRunnable;

	public native static void keycodeBack();

	/**
	 * Copied from GameContext.CHANNEL_SUB when this class is initialised, so GetChannelSubID does
	 * not see later reassignments of that field.
	 */
	public static String CHANNEL_SUB_ID = GameContext.CHANNEL_SUB;
	// 防止短时间内重复播放的时间戳
	public static long MEDIA_START_TIME = 0;

	/**
	 * Each call builds a new edit box on the handler thread and stores it in
	 * GameContext.GAME_EDIT_BOX_AND_IMM, replacing any earlier one; closeKeyboard acts on
	 * whichever instance is stored there at the time.
	 */
	public static void showMyEditTextDialog() {
		GameContext.HANDLER.post(new Runnable() {
			@Override
			public void run() {
				GameContext.GAME_EDIT_BOX_AND_IMM = new GameEditBoxAndImm(GameContext.CONTEXT, "", "", 6, 1, 0, 0);
				GameContext.GAME_EDIT_BOX_AND_IMM.show();
			}
		});

	}

	/**
	 * Tells the download task, if one exists, that unzipping has started before extraction begins.
	 * Any exception from AppUtil.unZipFolder is printed and turned into a false return, so native
	 * code never sees it thrown.
	 */
	public static boolean unZipFolder(String filespath, String filepath) {
		if (GameContext.TASK_VERSION_AND_DOWNLOAD != null) {
			GameContext.TASK_VERSION_AND_DOWNLOAD.unzipPublishProgress();
		}
		boolean result = false;
		try {
			result = AppUtil.unZipFolder(filespath, filepath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/** 复制一个文件 */
	public static boolean copyFile(String filespath, String filepath) {
		return AppUtil.copyFile(filespath, filepath);
	}

	/**
	 * Stores the value under the media1Md5 key; checkPreNeedDownload treats a missing or empty
	 * value there as a need to download. commit writes synchronously, so the value is persisted
	 * when this returns.
	 */
	public static void setMedia1PakMD5(String md5) {
		GameContext.SHELL_SP.edit().putString("media1Md5", md5).commit();
	}

	/**
	 * Same as setMedia1PakMD5 but for the media2Md5 key, which checkPreNeedDownload does not read.
	 */
	public static void setMedia2PakMD5(String md5) {
		GameContext.SHELL_SP.edit().putString("media2Md5", md5).commit();
	}

	/**
	 * Returns true when media1Md5 is absent or empty, or else when base/Media1.pak under
	 * PATH_APP_INSIDE does not exist; false comes back only when a non-empty MD5 is stored and the
	 * file is present.
	 */
	public static boolean checkPreNeedDownload() {
		if (!GameContext.SHELL_SP.contains("media1Md5") || GameContext.SHELL_SP.getString("media1Md5", "").isEmpty()) {
			return true;
		}
		File pak = new File(GameContext.PATH_APP_INSIDE + "base/Media1.pak");
		return !pak.exists(); // 如果不存在就返回真~
	}

	/**
	 * Writes at error level under one fixed tag, whatever the content of the message.
	 */
	public static void lordLog(String log) {
		Log.e("xxa", log);
	}

	/**
	 * Does nothing when showMyEditTextDialog has not yet stored an edit box.
	 */
	public static void closeKeyboard() {
		GameContext.HANDLER.post(new Runnable() {
			@Override
			public void run() {
				if (GameContext.GAME_EDIT_BOX_AND_IMM != null) {
					GameContext.GAME_EDIT_BOX_AND_IMM.closeKeyboardClient();
				}
			}
		});
	}

	/** 返回电池电量 */
	public static int getBatteryLevel() {
		return GameContext.BATTERY_LEVEL;
	}

	public static void gameVibration() {
		GameContext.HANDLER.post(new Runnable() {
			@Override
			public void run() {
				Vibrator vibrator = (Vibrator) GameContext.CONTEXT.getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(500);
			}
		});
	}

	/**
	 * The URL is stored in GameContext.HTTP_REQUEST_URL for every type. Type 0 then opens it in an
	 * external ACTION_VIEW activity, types 1 and 2 open the in-app web view without passing a URL
	 * argument (type 2 with a PWRDPassLinkedWebClient), and any other type only stores the URL.
	 */
	public static void goToUrl(final String url, final int type) {
		GameContext.HANDLER.post(new Runnable() {
			@Override
			public void run() {
				GameContext.HTTP_REQUEST_URL = url;
				switch (type) {
				case 0:
					// 打开浏览器
					Intent webIntent = new Intent();
					webIntent.setAction(Intent.ACTION_VIEW);
					webIntent.setData(Uri.parse(GameContext.HTTP_REQUEST_URL));
					GameContext.CONTEXT.startActivity(webIntent);
					break;
				case 1:
					// 用内置的客户端打开webview
					AppUtil.openGameWebView(null);
					break;
				case 2:
					AppUtil.openGameWebView(new PWRDPassLinkedWebClient());
					break;
				}
			}
		});

	}

	/** 加载框架直接打开网页 */
	public static void GotoUrlDIY(final String urlStr, final int screenPercent, final boolean canDrag) {
		Log.e("GotoUrlDIY", "screenPercent=" + screenPercent);
		GameContext.HANDLER.post(new Runnable() {
			@Override
			public void run() {
				AppUtil.createWebViewDIY(urlStr, screenPercent, canDrag);
			}
		});
	}

	public static void ChangeWebViewFrame(final int screenPercent, final boolean canDrag) {
		GameContext.HANDLER.post(new Runnable() {
			@Override
			public void run() {
				AppUtil.changeWebViewDIY(screenPercent, canDrag);
			}
		});
	}

	public static void CloseWebView() {
		GameContext.HANDLER.post(new Runnable() {
			@Override
			public void run() {
				AppUtil.closeWebViewDIY();
			}
		});
	}

	public static void AddDanmuToWebView(String str) {
		GameContext.HANDLER.post(new Runnable() {
			@Override
			public void run() {
				AppUtil.addDanmuToWebViewDIY();
			}
		});
	}

	public static void SetWebViewVisible(boolean visible) {
		GameContext.HANDLER.post(new Runnable() {
			@Override
			public void run() {
				AppUtil.setWebViewDIYVisible(visible);
			}
		});
	}

	public static void ReloadWebView() {
		GameContext.HANDLER.post(new Runnable() {
			@Override
			public void run() {
				AppUtil.reloadWebViewDIY();
			}
		});
	}

	public static void ClientCallWmWebView(final String type, final String key, final String value) {
		GameContext.HANDLER.post(new Runnable() {
			@Override
			public void run() {
				AppUtil.ClientCallWmWebView(type, key, value);
			}
		});
	}

	/** 改变游戏帧数 */
	public static void limitframe(int fps, float brightness) {
		// Converts frames per second into a frame interval in nanoseconds, e.g. 30 fps gives 1e9 /
		// 30 = 33,333,333 ns. fps must be positive; 0 makes the double infinite and the cast
		// to long yields Long.MAX_VALUE.
		long interval = (long) ((1d / fps) * 1000000000L);
		// The interval goes onto the renderer class right away on the calling thread, and
		// brightness and GameContext.FPS are also set before anything is posted, so the posted
		// Runnable reads the new FPS.
		NebulaGameGLRenderer.sAnimationInterval = interval;
		AppUtil.setBrightness(GameContext.CONTEXT, brightness);
		GameContext.FPS = fps;
		GameContext.HANDLER.post(new Runnable() {
			@Override
			public void run() {
				// Only channels 38 and 160 get the FPS pushed over the local socket; every channel
				// still receives setChannelFps afterwards. A failed connect is only logged, so the
				// write that follows throws and is caught by the inner catch; the socket is closed
				// either way.
				if (GameContext.CHANNEL_ID == 38 || GameContext.CHANNEL_ID == 160) {
					LocalSocket socket = new LocalSocket();
					LocalSocketAddress address = new LocalSocketAddress("perfsdkmon");
					try {
						socket.connect(address);
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					try {
						try {
							OutputStream os = socket.getOutputStream();
							if (os != null) {
								JSONObject object = new JSONObject();
								// The FPS is sent as a decimal string under the key "11" inside a
								// single JSON object, encoded as bytes in the platform default
								// charset.
								object.put("11", Integer.toString(GameContext.FPS));
								os.write(object.toString().getBytes());
								Log.d("PerfSdkListen", "send. JSONObject" + object.toString());
								os.flush();
							}
							if (os != null) {
								os.close();
							}
							socket.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} finally {
						try {
							socket.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				GameContext.SDK.setChannelFps(GameContext.FPS);
			}
		});

	}

	public static float Getbright() {
		return AppUtil.getBrightness(GameContext.CONTEXT);
	}

	/**
	 * Reports the renderer's INTERVAL narrowed to int, but a fixed 1000 while
	 * GameContext.GUARD_STATUS_ON_RESUME is set.
	 */
	public static int getCPUTickCount() {
		int ret = (int) NebulaGameGLRenderer.INTERVAL;
		if (GameContext.GUARD_STATUS_ON_RESUME) {
			ret = 1000;
		}
		return ret;
	}

	/** 退出游戏 */
	public static void exitGame() {
		// Calls AppUtil.restartAPP on the handler thread rather than ending the process outright.
		GameContext.HANDLER.post(new Runnable() {
			@Override
			public void run() {
				AppUtil.restartAPP(GameContext.CONTEXT);
			}
		});
	}

	/** 获取当前网络连接类型 */
	public static int getConnectedState() {
		// Returns 1 for a connected Wi-Fi network and 2 for any other connected type, which
		// includes mobile but also types such as Ethernet. It returns 0 when there is no active
		// network or that network is not connected.
		ConnectivityManager connectivity = (ConnectivityManager) GameContext.CONTEXT
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 获取网络状态信息
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				// 连接wifi
				return 1;
			} else {
				// 连接mobile
				return 2;
			}
		}
		// 断网
		return 0;
	}

	/**
	 * The login is posted one second later, while backToLogin posts its logout half a second
	 * later. A popupLogin called after backToLogin therefore always runs after that logout.
	 */
	public static void popupLogin(final int type) {
		GameContext.HANDLER.postDelayed(new Runnable() {
			@Override
			public void run() {
				GameContext.SDK.login(GameContext.CONTEXT, type);
			}
		}, 1000);
	}

	/** 返回登录界面 */
	public static void backToLogin() {
		GameContext.HANDLER.postDelayed(new Runnable() {
			@Override
			public void run() {
				GameContext.SDK.logout(GameContext.CONTEXT);
			}
		}, 500);
	}

	/** 是否已经登录成功 */
	public static boolean IsLoginSuccess() {
		// Within this class the flag is written only by SetLoginSuccess, so native code both sets
		// and reads it.
		return GameContext.USER_LOGIN;
	}

	/** 是否使用原包的登录界面 */
	public static boolean IsUsePopUpLogin() {
		return GameContext.GAME_LOGIN;
	}

	/**
	 * True only when the resource type is RES_CDN; GetIsBeforehand checks RES_BEFOREHAND the same
	 * way. equals is called on GAME_RES_TYPE, so that field must be set before either call.
	 */
	public static boolean getIsSmall() {
		return GameContext.GAME_RES_TYPE.equals(GameContext.GameResType.RES_CDN);
	}

	public static boolean GetIsForceUpdate() {
		return false;
	}

	/** 是否已经登录成功 */
	public static void SetLoginSuccess(boolean isLogined) {
		GameContext.USER_LOGIN = isLogined;
	}

	/** 是否使用原包的登录界面 */
	public static void SetUsePopUpLogin(boolean isUsePopUpLogin) {
		GameContext.GAME_LOGIN = isUsePopUpLogin;
	}

	/** 支付接口 */
	public static void gamePay(final String produceId, final String produceName, final int money,
			final String roleId, final int serverId) {
		GameContext.HANDLER.post(new Runnable() {
			@Override
			public void run() {
				GameContext.SDK.pay(GameContext.CONTEXT, produceId, produceName, money, roleId, serverId);
			}
		});
	}

	public static native void dataSaftyCheck(String str);

	/** 开启线程下载角色信息 */
	public static void DownLoadHeroInfo() {
		// Runs the native getRoleMsg on a new thread, clearing heroInfoFinish before it and
		// setting it afterwards, so IsDownLoadHeroInfoComplete reads false while it runs. The flag
		// turns true whenever getRoleMsg returns, and it stays false if getRoleMsg throws.
		new Thread(new Runnable() {
			@Override
			public void run() {
				AppUtil.heroInfoFinish = false;
				getRoleMsg();
				AppUtil.heroInfoFinish = true;
			}
		}).start();
	}

	/** 下载服务器列表 */
	public static void DownLoadSeverList() {
		// Same pattern with serverListFinish around the native getServerXml called with type 2.
		new Thread(new Runnable() {
			@Override
			public void run() {
				AppUtil.serverListFinish = false;
				getServerXml(2);
				AppUtil.serverListFinish = true;
			}
		}).start();
	}

	public static boolean IsDownLoadHeroInfoComplete() {
		return AppUtil.heroInfoFinish;
	}

	public static boolean IsDownLoadSeverListComplete() {
		return AppUtil.serverListFinish;
	}

	/** 游戏内播放影片的接口 **/
	public static void PlayMovie(String soundName, int type) {
		// Joins PATH_APP_INSIDE, "bank" and a separator before the name; for example, a name
		// intro.mp4 becomes <inside>bank/intro.mp4. The bare name and the type are passed on as
		// well.
		playMedia(GameContext.PATH_APP_INSIDE + "bank" + File.separator + soundName, soundName, type);
	}

	/**
	 * Shared by PlayMovie and playVideo. It throttles playback, sends type 3 to a one-off CG
	 * player and sends every other request to the shared GameVideoPlayer.
	 */
	private static void playMedia(final String soundPath, final String soundName, final int type) {
		long now = System.currentTimeMillis();
		// A request within 2000 ms of the last accepted one stops the current movie and is dropped
		// without moving MEDIA_START_TIME. For example, a start at 10,000 ms and a request at
		// 11,500 ms stop playback, while one at 12,100 ms plays because it is still measured from
		// 10,000.
		if (now - MEDIA_START_TIME < 2000) {
			GameVideoPlayer.stopMovie();
			return;
		}
		MEDIA_START_TIME = now;
		// A type 3 request made while a CG player still exists falls through to the
		// GameVideoPlayer branch below.
		if (type == 3 && GameContext.GAME_CG_PLAYER == null) {
			GameContext.HANDLER.post(new Runnable() {
				@Override
				public void run() {
					// When the CG player completes, its callback queues stopMovie on the GL thread
					// and clears GAME_CG_PLAYER, which lets the next type 3 request create a new
					// one.
					GameContext.GAME_CG_PLAYER = new GameCGPlayer(new Runnable() {
						@Override
						public void run() {
							GameContext.GAME_VIEW.queueEvent(new Runnable() {
								@Override
								public void run() {
									GameVideoPlayer.stopMovie();
								}
							});
							GameContext.GAME_CG_PLAYER = null;
						}
					});
					GameContext.GAME_CG_PLAYER.play();
				}
			});
		} else {
			GameContext.HANDLER.post(new Runnable() {
				@Override
				public void run() {
					// Created on first use and reused afterwards; showMovieSkipButton does nothing
					// until this instance exists.
					if (GameContext.VIDEO_VIEW == null) {
						GameContext.VIDEO_VIEW = new GameVideoPlayer();
					}
					GameContext.VIDEO_VIEW.playMedia(soundPath, soundName, type);
				}
			});
		}
	}

	public static void showMovieSkipButton() {
		GameContext.HANDLER.post(new Runnable() {
			@Override
			public void run() {
				if (GameContext.VIDEO_VIEW != null) {
					GameContext.VIDEO_VIEW.showMovieSkipButton();
				}
			}
		});
	}

	/** 播放视频文件 */
	public static void playVideo(final String videoName) {
		// Unlike PlayMovie, this takes a full path, and it plays it with an empty name and type 0
		// under the same 2-second throttle.
		playMedia(videoName, "", 0);
	}

	/** 新截图工具的使用 **/
	public static String screenShot(String saveName) {
		// Only sets screen type "1", the save name and IS_TAKE_PIC, then returns an empty string
		// at once; no picture is taken in this method.
		GameContext.SCREEN_TYPE = "1";
		GameContext.IS_TAKE_PIC = true;
		GameContext.SCREEN_SAVE_NAME = saveName;
		return "";
	}

	/** 裁剪一张变成一个圆 **/
	public static String getCircularImage(String parentPath, String sourceName, String targetName) {
		// Reads parentPath + sourceName and saves the circular bitmap as parentPath + targetName.
		// The paths are joined without a separator, so parentPath must end with one. The saved
		// path is registered with BaseActivity.imageAddFile and targetName returned; any exception
		// is logged and an empty string returned.
		try {
			// 这里获取到一张正常的图并裁剪成一个圆的样式[必须是正方形图片]
			Bitmap resultBmp = AppUtil.create11Bitmap(parentPath + sourceName);
			String outPath = parentPath + targetName;
			AppUtil.saveBitmap(GameContext.CONTEXT, resultBmp, parentPath, targetName);
			BaseActivity.imageAddFile(outPath);
			resultBmp.recycle();
			return targetName;
		} catch (Exception e) {
			Log.e("XXAJH", e.getMessage());
		}
		return "";
	}

	/**
	 * Decodes the source as ARGB_4444, then saves the scaled copy as targetName in the same
	 * folder, registers it and returns targetName, or returns an empty string on any exception.
	 * The source path is parent + sourceName with no separator added.
	 */
	public static String getThumbnailImage(String textureImgParentPath, String sourceName, String targetName, int sizeType) {
		try {
			String textureImgPath = textureImgParentPath + sourceName;
			// 1. 读取原图并缩放
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_4444;
			options.inPurgeable = true;
			options.inInputShareable = true;
			Bitmap bitmap = BitmapFactory.decodeFile(textureImgPath, options);
			String thumbnailImgPath = textureImgParentPath + File.separator + targetName;
			int w = GameContext.IMG_RECTANGLE_W_SMALL;
			int h = GameContext.IMG_RECTANGLE_H_SMALL;
			if (sizeType == 0) {
				w = GameContext.IMG_RECTANGLE_W;
				h = GameContext.IMG_RECTANGLE_H;
			}
			// Scales to exactly w by h, so the aspect ratio is not kept. sizeType 0 picks the
			// IMG_RECTANGLE size and any other value the small one. A file that cannot be decoded
			// gives a null bitmap, which fails here and ends in the empty-string return.
			Bitmap resultBitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
			// 2. 这里是本地缓存一张缩略图
			AppUtil.saveBitmap(GameContext.CONTEXT, resultBitmap, textureImgParentPath, targetName);
			BaseActivity.imageAddFile(thumbnailImgPath);
			bitmap.recycle();
			resultBitmap.recycle();
			return targetName;
		} catch (Exception e) {
			Log.e("XXAJH", e.getMessage());
		}
		return "";
	}

	/**
	 * Only type 8 does anything: it inserts the file into the system image store on the handler
	 * thread and reports "1" or "0" to native code on the GL thread. The true return is fixed and
	 * says nothing about the outcome, which arrives only through that callback.
	 */
	public static boolean savePhoto(final int type, final String filePath, final String fileName) {
		if (type == 8) {
			GameContext.HANDLER.post(new Runnable() {
				@Override
				public void run() {
					try {
						// insertImage returns null on failure without throwing; that is reported
						// as a failure too.
						String url = MediaStore.Images.Media.insertImage(GameContext.CONTEXT.getContentResolver(),
								filePath, fileName, null);
						if (url == null) {
							throw new FileNotFoundException(filePath);
						}
						GameContext.CONTEXT.sendBroadcast(
								new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(url)));
						GameContext.GAME_VIEW.queueEvent(new Runnable() {
							@Override
							public void run() {
								sendPhoneAlbumSaveResult("1");
							}

						});
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						GameContext.GAME_VIEW.queueEvent(new Runnable() {
							@Override
							public void run() {
								sendPhoneAlbumSaveResult("0");
							}

						});
					}
				}
			});
		}
		return true;
	}

	public static void PthreadDownMessage(String msg) {
	}

	public static native void OthersResDownloadOver(int msg);

	/** 游戏内图片调用接口返回图片高宽 */
	public static float getImgWidth(String imgPath) {
		float w = 0 ;
		File file = new File(imgPath);
		// Returns 0 for a missing file, and for an undecodable one, where decodeFile returns null.
		if (file.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
			if (bitmap != null) {
				w = bitmap.getWidth();
				bitmap.recycle();
			}
		}
		return w;
	}
	
	/**
	 * Same as getImgWidth but for the height; each call decodes the whole image just to read one
	 * dimension.
	 */
	public static float getImgHeight(String imgPath) {
		float h = 0 ; 
		File file = new File(imgPath);
		if (file.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
			if (bitmap != null) {
				h = bitmap.getHeight();
				bitmap.recycle();
			}
		}
		return h;
	}

	/**
	 * Replaces the current primary clip with the text as plain text under the label "game".
	 */
	public static void copyToPasteBoard(final String content) {
		GameContext.HANDLER.post(new Runnable() {
			@Override
			public void run() {
				ClipboardManager clipboard = (ClipboardManager) GameContext.CONTEXT
						.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("game", content);
				clipboard.setPrimaryClip(clip);
			}
		});
	}

	/**
	 * All role fields go to the SDK unchanged on the handler thread; type is passed through and
	 * not interpreted here.
	 */
	public static void submitUserInfo(final int type, final String roleId, final String roleName, final String serverId,
			final String serverName, final int roleLevel, final int vipLevel, final String unionName,final String balance) {
		GameContext.HANDLER.post(new Runnable() {
			@Override
			public void run() {
				GameContext.SDK.submitUserInfo(GameContext.CONTEXT, type, roleId, roleName, serverId, serverName, roleLevel,
						vipLevel,unionName,balance);
			}
		});
	}

	public static void getServerXml() {
	}

	public static native void getServerXml(int type);

	public static native void getRoleMsg();

	/**
	 * Starts as null and is changed only through SetBackResult, so native code is both the writer
	 * and the reader of this value.
	 */
	public static String m_BackResult;

	/**
	 * Starts as false and, like m_BackResult, is changed only by its native-facing setter.
	 */
	public static boolean m_BackResultSuf;

	public static void SetBackResult(String back) {
		m_BackResult = back;
	}

	public static String GetBackResult() {
		return m_BackResult;
	}

	public static boolean GetBackResultSuf() {
		return m_BackResultSuf;
	}

	public static void SetBackResultSuf(boolean caller) {
		m_BackResultSuf = caller;
	}

	// ***************************************
	// 下面是内置美女秀跳转代码
	// ***************************************

	/** 美女秀请求当前活动项的房间号列表并调用游戏框架接口显示 */
	public static void requestBeautifulGirlsRoom(String theme, String page) {
		// This and the following live-show methods all forward to LiveShow173.execute with a
		// behaviour tag and string arguments.
		LiveShow173.execute(LiveShow173.Behavior.GET_ROOM_LIST, theme, page);
	}

	/** 请求用173服务器验证 **/
	public static void startBeautifulGirls(String token, String userName, String roomId) {
		LiveShow173.execute(LiveShow173.Behavior.DO_START, token, userName, roomId);
	}

	/** 前端退出聊天室 */
	public static void stopBeautifulGirls() {
		// ON_PLAYING is cleared before the stop request is issued, so it is already false while
		// that request is handled.
		LiveShow173.ON_PLAYING = false;
		LiveShow173.execute(LiveShow173.Behavior.DO_STOP);
	}

	/** 发送消息到美女秀 */
	public static void sendBeautifulGirlsMsg(final String data) {
		LiveShow173.execute(LiveShow173.Behavior.SEND_MSG, data);
	}

	/** 发送礼物到美女秀 */
	public static void sendBeautifulGirlsGift(String token, String userName, int roomId, String giftId, String giftNum, String giftCost,
			String randomId) {
		// The int room id is turned into its decimal string, for example 1024 becomes "1024",
		// before being passed with the other strings.
		LiveShow173.execute(LiveShow173.Behavior.SEND_GIFT, token, userName, roomId + "", giftId, giftNum, giftCost, randomId);
	}

	// ***************************************
	// 下面是资源下载相关的native接口
	// ***************************************

	public static native int UpdateDownLoadFileThreadFun(String outFile, String urlPre, int type);

	public static native int UpdateOthersRes(String urlPre, int type);

	public static native void UpdateFileThreadDownLoadOver(int ret, String addr, int type);

	/** 手机版游戏截屏接口 */
	public static void screenShotFun() {
		// Type "3" leaves SCREEN_SAVE_NAME holding whatever an earlier capture call stored.
		GameContext.SCREEN_TYPE = "3";
		GameContext.IS_TAKE_PIC = true;
	}

	/** 微信分享当前界面接口 */
	public static void screenShotAndShare(String share) {
		// Type "2" stores the share string as the save name.
		GameContext.SCREEN_TYPE = "2";
		GameContext.IS_TAKE_PIC = true;
		GameContext.SCREEN_SAVE_NAME = share;
	}

	/** 微信分享当前界面接口 */
	public static void setWeiXinShareFun(final String title, final String desc, final String path, final String url,
			final int type) {
		GameContext.HANDLER.post(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	/** fb分享 */
	public static void fbShareLink(String title, String content, String imgPath, String link, String parent_url) {
		GameContext.HANDLER.post(new Runnable() {
			@Override
			public void run() {

			}
		});
	}

	/** 开始分享 */
	public static void shareByType(final int type, final String path, final String jsonParam) {
		GameContext.HANDLER.post(new Runnable() {
			@Override
			public void run() {
				// SHARE_TYPE is recorded on the handler thread just before the SDK call, so it
				// already holds this type when that call starts.
				GameContext.SHARE_TYPE = type;
				GameContext.SDK.shareByType(type, path, jsonParam);
			}
		});
	}

	// 通用上传数据接口
	public static void analysisEvent(String eventName, String params) {
		// Runs on the caller's thread, unlike analysisEventAD, which posts to the handler; both
		// skip silently when ANALYTICS_SDK is null.
		if (GameContext.ANALYTICS_SDK != null) {
			GameContext.ANALYTICS_SDK.logEvent(eventName, params);
		}
	}
	
	// 素材广告接口
	public static void analysisEventAD(final String eventKey, final String eventParam) {
		GameContext.HANDLER.post(new Runnable() {
			@Override
			public void run() {
				if (GameContext.ANALYTICS_SDK != null) {
					GameContext.ANALYTICS_SDK.logEventAD(eventKey, eventParam);
				}
				
			}
		});
	}

	// 上传有壳数据接口
	public static void shellAnalysisEvent(String eventName, String params) {
		// Behaves exactly like analysisEvent.
		if (GameContext.ANALYTICS_SDK != null) {
			GameContext.ANALYTICS_SDK.logEvent(eventName, params);
		}
	}

	// 各渠道特定方法接口
	public static void specialFunctionForChannel(final String channelKey, final int functionId, final String jsonParams) {
		GameContext.HANDLER.post(new Runnable() {
			@Override
			public void run() {
				GameContext.SDK.specialFunctionForChannel(channelKey, functionId, jsonParams);
			}
		});
	}

	/** 获取的外挂应用名称 */
	public static void setPluginAppName(String apps) {
		// Appends each string of the JSON array to SCRIPT_APP_NAMES, keeping names from earlier
		// calls. If parsing throws, any names already added remain, and the posted check below
		// still runs.
		try {
			JSONArray objectArray = new JSONArray(apps);
			for (int i = 0; i < objectArray.length(); i++) {
				GameContext.SCRIPT_APP_NAMES.add(objectArray.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		GameContext.HANDLER.post(new Runnable() {
			@Override
			public void run() {
				// 检测外挂应用是否存在
				if (AppUtil.checkScript(GameContext.CONTEXT)) {
					// When a listed app is found, a dialog whose button finishes the activity is
					// shown, both the showing and the confirm are logged as analytics events, and
					// the game view is paused on its GL thread.
					AlertDialog.Builder builder = AppUtil.createBuilder(R.string.dialog_title_robot_script_error,
							R.string.dialog_msg_robot_script_error);
					builder.setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							analysisEvent("alert_confirm_checkPlugin", "");
							AppUtil.activityFinish(GameContext.CONTEXT, null);
						}
					});
					builder.show();
					analysisEvent("alert_show_checkPlugin", "");
					if (GameContext.GAME_VIEW != null) {
						GameContext.GAME_VIEW.queueEvent(new Runnable() {
							@Override
							public void run() {
								GameContext.GAME_VIEW.onPause();
							}
						});
					}
				}
			}
		});
	}

	/**
	 * Calls AppUtil.exitGame on the handler thread, while this class's own exitGame restarts the
	 * app instead.
	 */
	public static void systemKeycodeBace() {
		GameContext.HANDLER.post(new Runnable() {

			@Override
			public void run() {
				AppUtil.exitGame();
			}
		});
	}

	/**
	 * Each QCloud method forwards to the shared QCloudService instance on the handler thread;
	 * deleteMultiQCloudFile passes its file list as one string.
	 */
	public static void uploadToQCloud(final String fileName, final String urlStr) {
		GameContext.HANDLER.post(new Runnable() {

			@Override
			public void run() {
				QCloudService.getInstance().upload(fileName, urlStr);
			}
		});
	}

	public static void downloadFromQCloud(final String fileName, final String urlStr) {
		GameContext.HANDLER.post(new Runnable() {

			@Override
			public void run() {
				QCloudService.getInstance().download(fileName, urlStr);
			}
		});
	}

	public static void deleteOneQCloudFile(final String fileName) {
		GameContext.HANDLER.post(new Runnable() {

			@Override
			public void run() {
				QCloudService.getInstance().deleteOne(fileName);
			}
		});
	}

	public static void deleteMultiQCloudFile(final String fileList) {
		GameContext.HANDLER.post(new Runnable() {

			@Override
			public void run() {
				QCloudService.getInstance().deleteMulti(fileList);
			}
		});
	}

	/**
	 * Both sensor methods run on the handler thread through GAME_SENSOR_EVENT_LISTENER, which must
	 * be set before either is called.
	 */
	public static void unRegisterSensor() {
		GameContext.HANDLER.post(new Runnable() {

			@Override
			public void run() {
				GameContext.GAME_SENSOR_EVENT_LISTENER.unRegisterSensor();
			}
		});
	}

	public static void registerSensor() {
		GameContext.HANDLER.post(new Runnable() {

			@Override
			public void run() {
				GameContext.GAME_SENSOR_EVENT_LISTENER.registerSensor();
			}
		});
	}

	public static boolean sharePhoto(final int shareType, final String fileName) {
		GameContext.HANDLER.post(new Runnable() {
			@Override
			public void run() {
			}
		});
		return true;
	}

	/** 通知保存到相册的结果 */
	public native static void sendPhoneAlbumSaveResult(String saveResult);

	public static void selectImageFromAlbum(final String saveName, final int type) {
		// Save name and type go into GameContext before the permission check, so they are set even
		// when the picker never opens.
		GameContext.SELECT_IMAGE_SAVE_NAME = saveName;
		GameContext.SELECT_IMAGE_TYPE = type;
		GameContext.HANDLER.post(new Runnable() {
			@Override
			public void run() {
				// Without camera permission, hasCameraPermissions shows its prompt and this
				// request is dropped; nothing here retries it, and the gate applies to every type.
				if (!hasCameraPermissions()) {
					return;
				}
				Intent intent;
				// Type 1 builds a chooser whose main intent is the gallery picker, with a camera
				// capture as an extra initial choice. The capture writes to DCIM/Camera/<current
				// millis>.png, and that path is kept in SELECT_IMAGE_TAKE_PHOTO_PATH. Other types
				// open only the gallery picker.
				if (type == 1) {
					intent = new Intent(Intent.ACTION_CHOOSER);
					Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					camera.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					camera.putExtra("saveName", saveName);
					camera.putExtra("type", type);
					// 保存照片储存路径
					String path = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM
							+ File.separator + "Camera" + File.separator;
					File file = new File(path);
					if (!file.exists()) {
						file.mkdirs();
					}

					// 为这张照片起一个独一无二的名字
					String photoName = (System.currentTimeMillis()) + ".png";
					File photo = new File(path + photoName);
					GameContext.SELECT_IMAGE_TAKE_PHOTO_PATH = photo.getPath();
					camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));

					intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { camera });
					Intent gallery = new Intent(Intent.ACTION_PICK, null);
					gallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					gallery.putExtra("saveName", saveName);
					gallery.putExtra("type", type);
					intent.putExtra(Intent.EXTRA_INTENT, gallery);
				} else {
					intent = new Intent(Intent.ACTION_PICK);
					intent.setType("image/*");
					intent.putExtra("saveName", saveName);
					intent.putExtra("type", type);
				}
				// Images, video and the camera permission each have their own request code, so
				// the result handlers must match these.
				GameContext.CONTEXT.startActivityForResult(intent, GameContext.INTENT_REQUEST_CODE_IMAGE_FROM_ALBUM);
			}
		});
	}

	public static void selectVideoFromAlbum(final String saveName) {
		// Only the save name is stored; SELECT_IMAGE_TYPE keeps its previous value. The same
		// camera-permission gate applies here.
		GameContext.SELECT_IMAGE_SAVE_NAME = saveName;
		GameContext.HANDLER.post(new Runnable() {
			@Override
			public void run() {
				if (!hasCameraPermissions()) {
					return;
				}
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("video/*");
				intent.putExtra("saveName", saveName);
				GameContext.CONTEXT.startActivityForResult(intent, GameContext.INTENT_REQUEST_CODE_VIDEO_FROM_ALBUM);
			}
		});
	}

	/**
	 * Returns true at once when AppUtil.hasPermissions reports nothing missing. Otherwise it shows
	 * a non-cancelable prompt and returns false without waiting for the user. Confirming requests
	 * the missing permissions under PERMISSION_OPEN_CAMERA, but only on API 23 and later, where
	 * runtime requests exist. Both callers run it inside their posted Runnable.
	 */
	public static boolean hasCameraPermissions() {
		final List<String> needRequest = AppUtil.hasPermissions(GameContext.CONTEXT, Manifest.permission.CAMERA);
		if (needRequest.isEmpty()) {
			return true;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(GameContext.CONTEXT);
		builder.setCancelable(false);
		builder.setMessage(GameContext.CONTEXT.getString(R.string.game_camera_permission_tips1));
		builder.setPositiveButton(GameContext.CONTEXT.getString(R.string.dialog_confirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (android.os.Build.VERSION.SDK_INT >= 23) {
							GameContext.CONTEXT.requestPermissions(needRequest.toArray(new String[needRequest.size()]),
									GameContext.PERMISSION_OPEN_CAMERA);
						}
					}
				});
		builder.show();
		return false;
	}

	/** 设置内置Web用户信息 **/
	public static void setWmWebUserInfo(String info) {
		// Set directly on the calling thread, while the other web SDK calls in this class go
		// through the handler.
		PWRDWebActivitySDK.USER_INFO = info;
	}

	/** 增加webview安全域名 */
	public static void setWmWebSecurityDomains(final String domains) {
		GameContext.HANDLER.post(new Runnable() {
			@Override
			public void run() {
				PWRDWebActivitySDK.setWebSecurityDomains(domains);
			}
		});
	}

	/** 清空安全域名 */
	public static void clearWmWebSecurityDomains() {

	}

	/** 显示内嵌页面 **/
	public static void goToWmWebUrl(final String url) {
		GameContext.HANDLER.post(new Runnable() {
			@Override
			public void run() {
				PWRDWebActivitySDK.showWebViewWithUrl(url);
			}
		});
	}

	public static String getAnnouncementContent() {
		return "";
	}

	/**
	 * Deletes a fixed-name entry in the external storage root through AppUtil.delete.
	 */
	public static void DelAndroidDebugFiles() {
		// 删除调试的文件
		File file = new File(Environment.getExternalStorageDirectory(), "xiaoaodebug");
		AppUtil.delete(file);
	}

	public static int selectServerCompareVersion() {
		return 0;
	}

	public static void checkImgFun(final String filename) {
		// Each call starts its own thread for the native check, and nothing is reported back
		// through this method.
		new Thread(new Runnable() {
			public void run() {
				dataSaftyCheck(filename);
			}
		}).start();

	}

	/**
	 * Runs the native UpdateOthersRes for PATH_APP_INSIDE + "base/" on a worker thread, then
	 * passes its int result to native OthersResDownloadOver on the GL thread, so the completion
	 * callback never runs on the worker.
	 */
	public static void UpdateBigRes(final int type) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final int ret = UpdateOthersRes(GameContext.PATH_APP_INSIDE + "base/", type);
				GameContext.GAME_VIEW.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						OthersResDownloadOver(ret);
					}
				});
			}
		}).start();
	}

	public static boolean GetIsBeforehand() {
		return GameContext.GAME_RES_TYPE.equals(GameContext.GameResType.RES_BEFOREHAND);
	}

	/**
	 * Same worker-then-GL-thread pattern; the result returns to native code together with outFile
	 * and type.
	 */
	public static void DownLoadFileThreadFun(final String inFile,
			final String outFile, final int type) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final int ret = UpdateDownLoadFileThreadFun(inFile,outFile,type);
				GameContext.GAME_VIEW.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						UpdateFileThreadDownLoadOver(ret, outFile, type);
					}
				});
			}
		}).start();
	}
	
	/**
	 * Records 1 or 2 under GAME_REPAIR with a synchronous commit before the restart, so the value
	 * is already persisted. Any other type restarts without writing, and an earlier value stays.
	 */
	public static void gameRepair(int type){
		GameContext.HANDLER.post(new Runnable() {
			@Override
			public void run() {
				if(type == 1){
					GameContext.SHELL_SP.edit().putInt("GAME_REPAIR", 1).commit();
				}else if(type == 2){
					GameContext.SHELL_SP.edit().putInt("GAME_REPAIR", 2).commit();
				}
				// 最后重启应用
				AppUtil.restartAPP(GameContext.CONTEXT);
			}
		});
	}

	public static void ShowKF(int step_Id, int state,
			String str) {
	}

	/**
	 * Types 6, 11, 21, 9000, 9001 and 9002 are answered synchronously. Any other type is posted to
	 * the SDK and 0 is returned at once, so the SDK's own result never comes back through this
	 * return.
	 */
	public static int commonInterfaceFun(final int type, final String param) {
		if (type == 6) {
			return GameContext.CIVIC_TYPE;
		} else

		// 判断是否是乐变平台
		if (type == 11) {
			// Yields 9999 when LEBIAN_PLATFORM is set and 0 otherwise.
			if (GameContext.LEBIAN_PLATFORM) {
				return 9999;
			} else {
				return 0;
			}
		} else

		// 隐藏欢迎页
		if (type == 21) {
			// The removal itself is posted, so the welcome layout may still be on screen when 0 is
			// returned.
			removeWelcomeLayout();
			return 0;
		} else

		if (type == 9000) {
			return 7;
		} else

		if (type == 9001) {
			return 1;
		} else

		if (type == 9002) {
			return 1;
		} else

		{
			GameContext.HANDLER.post(new Runnable() {
				@Override
				public void run() {
					GameContext.SDK.commonInterfaceFun(type, param);
				}
			});
		}
		return 0;
	}

	public static boolean getIsOBB() {
		return true;
	}

	public static String GetChannelSubID() {
		return CHANNEL_SUB_ID;
	}

	/**
	 * Copies MediaWeek.pak from the "pak" assets folder into PATH_APP_INSIDE and returns true
	 * whatever the copy did.
	 */
	public static boolean clearWeekPak() {
		// 释放MediaWeek.pak
		AppUtil.copyAssets(GameContext.CONTEXT, "pak", GameContext.PATH_APP_INSIDE, "MediaWeek.pak");
		return true;
	}

	public static void removeWelcomeLayout() {
		// The null check is made both here and inside the Runnable. Two calls can both pass this
		// first check, and the later Runnable then finds the field already cleared and returns
		// instead of detaching the layout a second time.
		if (GameContext.GAME_WELCOME_LAYOUT == null) {
			return;
		}
		GameContext.HANDLER.post(new Runnable() {
			@Override
			public void run() {
				if (GameContext.GAME_WELCOME_LAYOUT == null) {
					// 重复移除会报错
					return;
				}
				// The water animation is stopped by resetting the image resource and stopping the
				// resulting AnimationDrawable before the layout is detached.
				ImageView animView = (ImageView) GameContext.CONTEXT.findViewById(R.id.water_image);
				if (animView != null) {
					animView.setImageResource(R.drawable.water_animlist);
					((AnimationDrawable) animView.getDrawable()).stop();
				}
				((ViewGroup) GameContext.GAME_WELCOME_LAYOUT.getParent()).removeView(GameContext.GAME_WELCOME_LAYOUT);
				GameContext.GAME_WELCOME_LAYOUT = null;
				// A repair dialog, if present, is dismissed when showing and cleared together with
				// the welcome layout.
				if (GameContext.DIALOG_REPAIR != null) {
					if (GameContext.DIALOG_REPAIR.isShowing()) {
						GameContext.DIALOG_REPAIR.dismiss();
					}
					GameContext.DIALOG_REPAIR = null;
				}
			}
		});
	}

}
