/*
 * Static helpers for the game shell, mostly around the state kept in GameContext. They cover
 * dialogs built on GameContext.CONTEXT, exiting and restarting by killing the process, copying and
 * deleting files and assets, expansion file and storage checks, package and network facts, image
 * cropping, and web view overlays added to the activity's content. The web window helpers share
 * GameContext.GAME_FREE_VIEW: createWebViewDIY sets it, closeWebViewDIY clears it, and the others
 * do nothing while it is null. The copy helpers log an IOException and go on, while getSDCardPath,
 * unZipFolder, pipe and saveBitmap throw it.
 */
package shell.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;

import com.brimemex.xxajh.R;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import shell.GameContext;
import shell.nebula.FreeView;
import shell.nebula.GameWebView;
import shell.nebula.task.InnerAsyncTask;

public class AppUtil {
    private static final String TAG = "AppUtil";

    /** 角色信息与服务器列表是否已下载完 */
    public static boolean heroInfoFinish = false;
    /**
     * Nothing in this class sets or reads either flag.
     */
    public static boolean serverListFinish = false;

    // ---------------- 对话框与退出 ----------------

    public static AlertDialog.Builder createBuilder(int titleId, int messageId) {
        // Both ids are resolved with GameContext.CONTEXT, which must be set.
        return createBuilder(GameContext.CONTEXT.getString(titleId), GameContext.CONTEXT.getString(messageId));
    }

    public static AlertDialog.Builder createBuilder(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(GameContext.CONTEXT);
        builder.setTitle(title);
        builder.setMessage(message);
        // Not cancelable, so Back or a touch outside won't close it; the caller must add a button
        // that does, then show it.
        builder.setCancelable(false);
        return builder;
    }

    /** 取消正在执行的任务并关闭界面 */
    public static void activityFinish(Activity activity, InnerAsyncTask<?, ?, ?> task) {
        if (task != null) {
            // true also interrupts the worker thread; the task decides how it reacts.
            task.cancel(true);
        }
        activity.finish();
    }

    /** 重新启动应用 */
    public static void restartAPP(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            // CLEAR_TASK with NEW_TASK starts the launch activity in a fresh task, which also
            // works from a context that isn't an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
        // The process dies right after the start request, so the new launch comes up in a new
        // process, and nothing after this call runs.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static void exitGame() {
        if (GameContext.CONTEXT != null) {
            GameContext.CONTEXT.finish();
        }
        // finish only begins closing the activity; the process is killed right after, so later
        // lifecycle callbacks can't be relied on.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    // ---------------- 文件 ----------------

    /** 把 assets 下的目录整个拷贝到 destDir */
    public static void copyAssets(Context context, String assetDir, String destDir) {
        try {
            // list gives names only, so a name whose own listing isn't empty is treated as a
            // directory.
            for (String name : context.getAssets().list(assetDir)) {
                String path = assetDir + File.separator + name;
                // An empty asset directory also lists as empty and is then opened as a file; that
                // open throws, and the error is logged.
                if (context.getAssets().list(path).length > 0) {
                    // The recursion mirrors the asset tree; e.g. assetDir "res" holding
                    // "res/img/a.png" writes destDir/img/a.png.
                    copyAssets(context, path, new File(destDir, name).getPath());
                } else {
                    copyAssets(context, assetDir, destDir, name);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "copyAssets " + assetDir, e);
        }
    }

    /** 把 assets 下 assetDir 中的一个文件拷贝到 destDir */
    public static void copyAssets(Context context, String assetDir, String destDir, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetDir + File.separator + fileName);
            // copy creates any missing parent directories and overwrites an existing file.
            copy(in, new File(destDir, fileName));
        } catch (IOException e) {
            Log.e(TAG, "copyAssets " + assetDir + File.separator + fileName, e);
        } finally {
            // The input is closed here, because copy closes only the output.
            close(in);
        }
    }

    /** 拷贝文件系统中的目录内容, 源目录不存在时什么也不做 */
    public static void copyFolder(String srcDir, String destDir) {
        File[] files = new File(srcDir).listFiles();
        // listFiles is null when srcDir is missing or isn't a directory.
        if (files == null) {
            return;
        }
        for (File file : files) {
            String dest = new File(destDir, file.getName()).getPath();
            if (file.isDirectory()) {
                copyFolder(file.getPath(), dest);
            } else {
                // A failed file copy is logged, and the loop goes on with the rest.
                copyFile(file.getPath(), dest);
            }
        }
    }

    public static boolean copyFile(String srcPath, String destPath) {
        InputStream in = null;
        try {
            in = new FileInputStream(srcPath);
            copy(in, new File(destPath));
            return true;
        } catch (IOException e) {
            Log.e(TAG, "copyFile " + srcPath, e);
            return false;
        } finally {
            close(in);
        }
    }

    public static void delete(String path) {
        delete(new File(path));
    }

    /** 删除文件或整个目录 */
    public static void delete(File file) {
        // A plain file lists as null and is deleted at once; a directory is emptied depth-first
        // first, because File.delete fails on a directory that isn't empty.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** 清空目录中的内容, 保留目录本身 */
    public static void deleteForRepair(String path) {
        // Unlike delete, the directory itself stays; a missing path does nothing.
        File[] children = new File(path).listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
    }

    public static boolean deleteFile(File file) {
        return file.delete();
    }

    public static boolean unZipFolder(String zipFile, String outDir) throws IOException {
        ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile));
        try {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(outDir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    // Parent folders are made for each file, because an archive need not list
                    // folder entries or list them first.
                    out.getParentFile().mkdirs();
                    OutputStream os = new FileOutputStream(out);
                    try {
                        byte[] buffer = new byte[8192];
                        int count;
                        // zip.read returns -1 at the end of the current entry, not of the archive,
                        // so each file gets only its own bytes.
                        while ((count = zip.read(buffer)) != -1) {
                            os.write(buffer, 0, count);
                        }
                    } finally {
                        os.close();
                    }
                }
            }
        } finally {
            zip.close();
        }
        // true whenever no exception was thrown, an empty archive included.
        return true;
    }

    private static void copy(InputStream in, File dest) throws IOException {
        dest.getParentFile().mkdirs();
        // pipe closes the output stream; the caller closes the input.
        pipe(in, new FileOutputStream(dest));
    }

    /** Copies the stream into out, then closes out. */
    public static void pipe(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            out.close();
        }
    }

    /**
     * null is accepted for an open that failed, and a failed close is only logged.
     */
    private static void close(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                Log.e(TAG, "close", e);
            }
        }
    }

    // ---------------- 存储与扩展包 ----------------

    /** 游戏的外部存储目录; 外部存储不可用时抛出异常 */
    public static String getSDCardPath(Context context) throws IOException {
        // getExternalFilesDir can return null even when storage is mounted, so both cases end in
        // the IOException.
        File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? context.getExternalFilesDir(null) : null;
        if (dir == null) {
            throw new IOException("external storage is not available");
        }
        return dir.getPath();
    }

    /** path 所在分区是否还有 needMB 兆的可用空间 */
    public static boolean haveEnoughFree(String path, int needMB) {
        // The long factors keep the product from overflowing int; e.g. 3000 MB is 3145728000
        // bytes, above Integer.MAX_VALUE.
        return new StatFs(path).getAvailableBytes() >= needMB * 1024L * 1024L;
    }

    /** 名为 name 的扩展包 (如 Main) 是否存在且不小于 size 字节 */
    public static boolean checkOBB(String name, double size) {
        File obb = obbFile(GameContext.CONTEXT, name);
        // size is in bytes; e.g. checkOBB("Main", 1.5e9) needs the file to hold at least
        // 1500000000 bytes.
        return obb.exists() && obb.length() >= size;
    }

    /** 主扩展包的路径 */
    public static String getObbPath(Context context) {
        return obbFile(context, "Main").getPath();
    }

    private static File obbFile(Context context, String name) {
        // The name is lower-cased; e.g. "Main" with version 12 and package a.b gives
        // main.12.a.b.obb in the app's OBB folder, and a version lookup failure puts 0 in place of
        // 12.
        return new File(context.getObbDir(), name.toLowerCase() + "." + getVersionCode(context) + "." + context.getPackageName() + ".obb");
    }

    /** 应用内部目录里放了该库时加载它, 否则加载安装包自带的 */
    public static void mLoadLibrary(String dir, String name) {
        // A name such as "game" is looked for as libgame.so in dir, and a file found there is
        // loaded by full path instead of the packaged library.
        File lib = new File(dir, "lib" + name + ".so");
        if (lib.exists()) {
            System.load(lib.getAbsolutePath());
        } else {
            System.loadLibrary(name);
        }
    }

    public static boolean is64Bit() {
        // Tells whether the device lists any 64-bit ABI, not whether this process runs as 64-bit.
        return Build.SUPPORTED_64_BIT_ABIS.length > 0;
    }

    public static void installApk(Context context, String apkPath) {
        // The authority must match a FileProvider declared for this package, and the path must be
        // one that provider covers; otherwise getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".globalSDK.fileProvider", new File(apkPath));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // READ_URI_PERMISSION lets the installer read the content Uri, and NEW_TASK allows a
        // context that isn't an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    // ---------------- 应用与设备信息 ----------------

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // 0 when the package info can't be read.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        // "" when the package info can't be read.
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "packageInfo", e);
            return null;
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getAppName(Context context) {
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }

    public static boolean isDebug(Context context) {
        // The debuggable flag comes from the installed app's manifest.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Only the active network counts, and it must be both connected and Wi-Fi.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean networkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    private static NetworkInfo activeNetwork(Context context) {
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    /** 字节数转成便于阅读的大小, 如 1.50MB */
    public static String getPrintSize(long size) {
        // Below 1024 the size stays in bytes with no decimals.
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size;
        int unit = -1;
        // Divides until the value is below 1024 or the unit is GB; e.g. 1572864 bytes go through
        // 1536 KB to 1.50MB, and 2 TB shows as 2048.00GB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // String.format uses the default locale, so the decimal mark may be a comma.
        return String.format("%.2f%s", value, units[unit]);
    }

    /** 返回尚未授予的权限 */
    public static List<String> hasPermissions(Context context, String... permissions) {
        List<String> needRequest = new ArrayList<>();
        for (String permission : permissions) {
            // Each permission not yet granted is returned in the given order, so an empty list
            // means all are granted; checkSelfPermission needs API 23.
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                needRequest.add(permission);
            }
        }
        return needRequest;
    }

    /** 设置窗口亮度 (0 到 1, 负值为跟随系统) */
    public static void setBrightness(final Activity activity, final float brightness) {
        // Window attributes must be changed on the UI thread, so the change is posted there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.screenBrightness = brightness;
                activity.getWindow().setAttributes(lp);
            }
        });
    }

    public static float getBrightness(Activity activity) {
        float brightness = activity.getWindow().getAttributes().screenBrightness;
        if (brightness < 0) {
            // A negative value means the window follows the system, so the system setting (0 to
            // 255, 255 if unset) is scaled to 0 to 1; e.g. 128 gives about 0.50.
            brightness = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255) / 255f;
        }
        return brightness;
    }

    /** 是否装有 SCRIPT_APP_NAMES 中列出的应用 (按应用名或包名) */
    public static boolean checkScript(Context context) {
        PackageManager pm = context.getPackageManager();
        // Returns at the first app whose package name or label is in SCRIPT_APP_NAMES.
        for (ApplicationInfo app : pm.getInstalledApplications(0)) {
            if (GameContext.SCRIPT_APP_NAMES.contains(app.packageName)
                    || GameContext.SCRIPT_APP_NAMES.contains(String.valueOf(pm.getApplicationLabel(app)))) {
                return true;
            }
        }
        return false;
    }

    // ---------------- 图片 ----------------

    public static void saveBitmap(Context context, Bitmap bitmap, String dir, String name) throws IOException {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            // PNG is lossless, so the quality 100 has no effect; a file of the same name is
            // overwritten.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }

    /** 居中裁成 16:9 的大图, 宽度不超过 IMG_RECTANGLE_W */
    public static Bitmap createWBitmap(String path) {
        return cropBitmap(path, GameContext.IMG_RECTANGLE_W, GameContext.IMG_RECTANGLE_H);
    }

    /** 居中裁成正方形, 边长不超过 IMG_SQUARE_W */
    public static Bitmap create11Bitmap(String path) {
        return cropBitmap(path, (int) GameContext.IMG_SQUARE_W, (int) GameContext.IMG_SQUARE_W);
    }

    private static Bitmap cropBitmap(String path, int maxWidth, int maxHeight) {
        Bitmap src = BitmapFactory.decodeFile(path);
        if (src == null) {
            return null;
        }
        // ratio is the target width over height; the source's wider side is trimmed to it around
        // the center.
        float ratio = (float) maxWidth / maxHeight;
        int width = src.getWidth();
        int height = src.getHeight();
        // E.g. with a 16:9 target, a 2000x1000 image is the wider one, so width becomes 1777 and
        // 111 pixels are cut from each side.
        if ((float) width / height > ratio) {
            width = (int) (height * ratio);
        } else {
            height = (int) (width / ratio);
        }
        Bitmap cropped = Bitmap.createBitmap(src, (src.getWidth() - width) / 2, (src.getHeight() - height) / 2, width, height);
        // Scaled to exactly maxWidth by maxHeight only when the crop is wider than maxWidth;
        // smaller crops keep their size.
        if (width > maxWidth) {
            cropped = Bitmap.createScaledBitmap(cropped, maxWidth, maxHeight, true);
        }
        return cropped;
    }

    // ---------------- 网页 ----------------

    /** 全屏打开 HTTP_REQUEST_URL, 带关闭按钮 */
    public static void openGameWebView(WebViewClient webViewClient) {
        // Each call inflates a new layout over the activity's content and keeps its GameWebView in
        // GAME_WEB_VIEW.
        View layout = LayoutInflater.from(GameContext.CONTEXT).inflate(R.layout.layout_game_webview, null);
        GameContext.CONTEXT.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        GameContext.GAME_WEB_VIEW = (GameWebView) layout.findViewById(R.id.gamewebview);
        GameContext.GAME_WEB_VIEW.initConfig((RelativeLayout) layout, webViewClient);
        // The URL is read from GameContext.HTTP_REQUEST_URL at call time, so it must be set first.
        GameContext.GAME_WEB_VIEW.loadUrl(GameContext.HTTP_REQUEST_URL);
    }

    /** 打开可拖动的网页窗口, 大小为屏幕的 screenPercent% */
    public static void createWebViewDIY(String url, int screenPercent, boolean canDrag) {
        // Any window already open is closed first, so at most one is shown.
        closeWebViewDIY();
        View layout = LayoutInflater.from(GameContext.CONTEXT).inflate(R.layout.layout_game_webview_diy, null);
        GameContext.CONTEXT.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        GameContext.GAME_FREE_VIEW = (FreeView) layout.findViewById(R.id.freeview);
        GameContext.GAME_FREE_VIEW.OnUpdateInfo(url, screenPercent, canDrag);
    }

    public static void changeWebViewDIY(int screenPercent, boolean canDrag) {
        if (GameContext.GAME_FREE_VIEW != null) {
            // Keeps the window and passes "" as the URL, with the new size and drag setting.
            GameContext.GAME_FREE_VIEW.OnUpdateInfo("", screenPercent, canDrag);
        }
    }

    public static void closeWebViewDIY() {
        if (GameContext.GAME_FREE_VIEW == null) {
            return;
        }
        GameContext.GAME_FREE_VIEW.closeWeb();
        // The FreeView's parent is the inflated layout, which is removed from the content view;
        // the reference is then cleared, so the other helpers see no window.
        View layout = (View) GameContext.GAME_FREE_VIEW.getParent();
        ((ViewGroup) layout.getParent()).removeView(layout);
        GameContext.GAME_FREE_VIEW = null;
    }

    /** 网页窗口作为弹幕层: 透明背景并置于最上层 */
    public static void addDanmuToWebViewDIY() {
        if (GameContext.GAME_FREE_VIEW != null) {
            // The transparent background lets the game show through, and bringToFront moves the
            // window's layout above its siblings.
            GameContext.GAME_FREE_VIEW.findViewById(R.id.gamewebviewdiy).setBackgroundColor(Color.TRANSPARENT);
            ((View) GameContext.GAME_FREE_VIEW.getParent()).bringToFront();
        }
    }

    public static void setWebViewDIYVisible(boolean visible) {
        if (GameContext.GAME_FREE_VIEW != null) {
            // GONE hides the window without removing it, so its page stays loaded.
            GameContext.GAME_FREE_VIEW.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public static void reloadWebViewDIY() {
        if (GameContext.GAME_FREE_VIEW != null) {
            GameContext.GAME_FREE_VIEW.reloadWeb();
        }
    }

    /** 调用网页窗口中的脚本函数 ClientCallWmWebView(type, key, value) */
    public static void ClientCallWmWebView(String type, String key, String value) {
        if (GameContext.GAME_FREE_VIEW == null) {
            return;
        }
        WebView webView = (WebView) GameContext.GAME_FREE_VIEW.findViewById(R.id.gamewebviewdiy);
        // JSONObject.quote turns each value into a quoted, escaped script string, e.g. a"b becomes
        // "a\"b", so each value reaches the function as one string argument; evaluateJavascript
        // must run on the UI thread, and the result is dropped.
        webView.evaluateJavascript("ClientCallWmWebView(" + JSONObject.quote(type) + "," + JSONObject.quote(key)
                + "," + JSONObject.quote(value) + ")", null);
    }
}
