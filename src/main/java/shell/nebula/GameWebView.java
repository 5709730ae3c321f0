/*
 * Hosts a game web page in a WebView that sits inside a RelativeLayout container, set up by
 * initConfig. The close button, back key and close() all use the stored container, so initConfig
 * must run before any of them. Each loadUrl and each close reports to native code through
 * webviewCloseSendClient, which builds a JSON object with a webview_close flag and queues the
 * native send on the game's GL view thread. JavaScript alert and confirm dialogs are shown as
 * native dialogs. File-chooser requests store their callback in a static field and open an image
 * picker started with FILE_CHOOSER_RESULT_CODE.
 */
package shell.nebula;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brimemex.xxajh.R;

import org.json.JSONException;
import org.json.JSONObject;

import shell.GameContext;

public class GameWebView extends WebView {

    public static final int INPUT_FILE_REQUEST_CODE = 1;
    /**
     * Request code given to startActivityForResult in openImageChooserActivity, so the activity
     * receiving the picker result can recognise it.
     */
    public static final int FILE_CHOOSER_RESULT_CODE = 2;
    public String mCameraPhotoPath;

    /**
     * Static so the activity that receives the picker result can reach them: the openFileChooser
     * overloads fill mUploadMessage, and onShowFileChooser fills mFilePathCallback.
     */
    public static ValueCallback<Uri> mUploadMessage;
    public static ValueCallback<Uri[]> mFilePathCallback;

    /**
     * The container holding this WebView and the close button; on close it is this container that
     * is removed from its parent, not the WebView alone.
     */
    private RelativeLayout view;

    public GameWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Passing null for webViewClient installs GameWebViewClient, which keeps every navigation
     * inside this view.
     */
    public void initConfig(RelativeLayout view, WebViewClient webViewClient) {
        this.view = view;
        if (webViewClient == null) {
            webViewClient = new GameWebViewClient();
        }
        this.setWebViewClient(webViewClient);

        this.setWebChromeClient(new GameWebChromeClient());

        // 支持javascript
        this.getSettings().setJavaScriptEnabled(true);
        // 使用宽视口
        this.getSettings().setUseWideViewPort(true);
        // 缩放至屏幕的大小
        this.getSettings().setLoadWithOverviewMode(true);
        this.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 设置可以支持缩放
        this.getSettings().setSupportZoom(true);
        // 不使用内置缩放控件
        this.getSettings().setBuiltInZoomControls(false);
        // 隐藏缩放图标
        this.getSettings().setDisplayZoomControls(false);
        // 允许文件系统
        this.getSettings().setAllowFileAccess(true);
        //allow use content:// urls
        this.getSettings().setAllowContentAccess(true);

        this.requestFocus();

        this.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // The container must hold a view with id closebutton, because the result of findViewById
        // is used without a null check.
        ImageView closeButton = (ImageView) view.findViewById(R.id.closebutton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Notifies native code first; the true flag also clears GameContext.GAME_WEB_VIEW.
                // The parent check skips removal when the container is already detached.
                webviewCloseSendClient(true);
                ViewGroup webParentView = (ViewGroup) GameWebView.this.view.getParent();
                if (webParentView != null) {
                    webParentView.removeView(GameWebView.this.view);
                }
                GameWebView.this.destroy();
            }
        });
    }

    @Override
    public void loadUrl(String url) {
        // Every page load starts the load and then reports webview_close false to native code.
        super.loadUrl(url);
        webviewCloseSendClient(false);
    }

    private class GameWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads each requested URL in this same view and returns true, so the navigation is
            // not handed to another app.
            view.loadUrl(url);
            return true;
        }
    }

    private class GameWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // The dialog uses GameContext.CONTEXT rather than the WebView's context. Because it is
            // not cancelable, OK is the only way out, and OK always calls result.confirm, which
            // lets the page's alert() return.
            AlertDialog.Builder builder = new AlertDialog.Builder(GameContext.CONTEXT);
            builder.setTitle("Alert");
            builder.setMessage(message);
            builder.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    });
            builder.setCancelable(false);
            builder.create().show();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            AlertDialog.Builder builder = new AlertDialog.Builder(GameContext.CONTEXT);
            builder.setTitle("Confirm");
            builder.setMessage(message);
            builder.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    });
            builder.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                        }
                    });
            // Back or a tap outside answers cancel, so the page's confirm() returns.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    result.cancel();
                }
            });
            builder.create().show();
            return true;
        }

        /**
         * These overloads override nothing in the shown code. All three store the single-Uri
         * callback and open the same image picker, whatever acceptType or capture say.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mUploadMessage = uploadMsg;
            openImageChooserActivity();
        }

        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            mUploadMessage = uploadMsg;
            openImageChooserActivity();
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            mUploadMessage = uploadMsg;
            openImageChooserActivity();
        }

        /**
         * Returning true promises the WebView that filePathCallback will be answered later.
         * fileChooserParams is ignored, so the picker is always image-only.
         */
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            mFilePathCallback = filePathCallback;
            openImageChooserActivity();
            return true;
        }

    }

    private void openImageChooserActivity() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        GameContext.CONTEXT.startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);
    }


    /**
     * Always returns true, so every key is consumed here, not only back. Back steps through page
     * history first, and only with no history left does it notify, detach the container and
     * destroy this view.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.canGoBack()) {
                this.goBack();
            } else {
                webviewCloseSendClient(true);
                ViewGroup webParentView = (ViewGroup) view.getParent();
                webParentView.removeView(view);
                this.destroy();
            }
        }
        return true;
    }


    /**
     * Same teardown as the back key: notify native code, detach the container, then destroy this
     * WebView, after which the instance must not be used.
     */
    public void close() {
        webviewCloseSendClient(true);
        ViewGroup webParentView = (ViewGroup) view.getParent();
        webParentView.removeView(view);
        this.destroy();
    }

    /**
     * Produces {"webview_close":true} or {"webview_close":false}. The string is captured as final
     * because the Runnable runs later on the GL thread through queueEvent, which is where the
     * native sendMsgToClient is called.
     */
    private void webviewCloseSendClient(boolean close) {
        if (close) {
            GameContext.GAME_WEB_VIEW = null;
        }
        JSONObject retJson = new JSONObject();
        try {
            retJson.put("webview_close", close);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String webviewclose = retJson.toString();
        GameContext.GAME_VIEW.queueEvent(new Runnable() {
            @Override
            public void run() {
                sendMsgToClient(webviewclose);
            }
        });
    }

    /**
     * Implemented in native code; in this class it is reached only through the Runnable queued
     * onto GameContext.GAME_VIEW.
     */
    public static native void sendMsgToClient(String msg);


}
