/*
 * Hosts the in-game web page in a RelativeLayout that can be resized and dragged around the
 * screen. OnUpdateInfo sizes the container to a 16:9 box scaled by a percentage, records the
 * screen size as drag bounds, sets the drag flag, and configures and loads the URL into the child
 * web view found by id. Touches reach onTouchEvent either through normal dispatch or forwarded via
 * OnTouch. When dragging is on, moves larger than 3 pixels reposition the view with layout(),
 * clamped inside the recorded bounds, and onMeasure refreshes the size the clamping uses. Because
 * isCanDrag and the bounds are both set only in OnUpdateInfo, no drag happens before it has run.
 */
package shell.nebula;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.brimemex.xxajh.R;
import com.tortatix.activity.ActivitySDK;

import shell.GameContext;
import shell.thirdpart.PWRDWebActivitySDK;

public class FreeView extends RelativeLayout {

    /**
     * Drag bounds copied from GameContext in OnUpdateInfo. They are 0 before that, but dragging is
     * also off until then.
     */
    private int maxWidth;
    private int maxHeight;
    /**
     * Size used to compute the right and bottom edges while dragging. It is first set from the
     * 16:9 box, then replaced by each measure pass.
     */
    private int width;
    private int height;
    /**
     * True once a move in the current gesture passes the 3-pixel threshold and reset on
     * ACTION_DOWN, so isDrag() lets a caller tell a drag from a tap.
     */
    private boolean isDrag = false;
    private boolean isCanDrag = false;
    private Context context;
    private float downX;
    private float downY;

    public FreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Uses the activity held in GameContext rather than the constructor argument, so the field
        // reflects whatever GameContext.CONTEXT holds at inflation time.
        this.context = GameContext.CONTEXT;
    }

    public boolean isDrag() {
        return isDrag;
    }

    public void reloadWeb()
    {
        // Looks the child up on each call and does nothing if this layout has no view with that
        // id.
        MyWebView webView = (MyWebView) findViewById(R.id.gamewebviewdiy);
        if (webView!= null) {
            webView.reload();
        }
    }

    public void closeWeb()
    {
        MyWebView webView = (MyWebView) findViewById(R.id.gamewebviewdiy);
        if (webView!= null) {
            webView.destroy();
        }
    }

    /**
     * canDrag turns dragging on or off, and percent scales the largest 16:9 box that fits the
     * screen. An empty url skips all web setup and loading, but the container is still resized.
     */
    public void OnUpdateInfo(String url,int percent,boolean canDrag)
    {
        isCanDrag = canDrag;
        maxWidth = (int) GameContext.WIDTH;
        maxHeight = (int) GameContext.HEIGHT;
        float root16;
        float root9 ;
        float rootsum;

        // 按16:9比例取屏幕内最大尺寸，再按百分比缩放
        root16 = GameContext.WIDTH / 16;
        root9 = GameContext.HEIGHT / 9;
        // Takes the smaller unit so the 16:9 box fits both ways. On a 2400×1080 screen, root16 is
        // 150 and root9 is 120, so rootsum is 120, and percent 50 gives 960×540.
        rootsum = root16>root9?root9:root16;

        // percent is not clamped: 0 yields a 0×0 box, and values above 100 yield a box larger than
        // the screen.
        float rootH = 9*rootsum*(percent)/100;
        float rootW = 16*rootsum*(percent)/100;

        // Casting truncates, so a width of 959.9 becomes 959.
        width = (int) rootW;
        height = (int) rootH;

        Log.e("FreeView","OnUpdateInfo width="+width+";height="+height);

        LayoutParams layoutParams = new LayoutParams(width, height);
        MyWebView webView = (MyWebView) findViewById(R.id.gamewebviewdiy);
        if (webView != null && !"".equals(url)) {
            PWRDWebActivitySDK.setWebSecurityDomains("");
            WebSettings webSettings = webView.getSettings();
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setGeolocationEnabled(true);
            webView.getSettings().setDatabaseEnabled(true);
            /**
             * 设置DOM storage API 功能可用
             */
            webView.getSettings().setDomStorageEnabled(true);
            /**
             * 使用缩放
             */
            webSettings.setSupportZoom(true);
            /**
             * 使用内置缩放机制
             */
            webSettings.setBuiltInZoomControls(true);
            /**
             * 隐藏内置变焦控制
             */
            webSettings.setDisplayZoomControls(false);
            webSettings.setPluginState(WebSettings.PluginState.ON);

            webView.setWebChromeClient(new WebChromeClient());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // 当版本大于等于19时
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // 当版本大于等于21时
                    webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);//Https 网页里不加载 Http 资源
                }
            }
            webSettings.setPluginState(WebSettings.PluginState.ON);
            /**
             * 不使用缓存，总是重新加载数据
             */
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setAllowFileAccess(true);

            webSettings.setLoadsImagesAutomatically(true); //设置自动加载图片
            webSettings.setDefaultTextEncodingName("utf-8"); //设置编码格式
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) { // 当版本大于等于17时
                // False lets the page start media playback without a tap; the guard exists because
                // this setter is only available from that API level.
                webSettings.setMediaPlaybackRequiresUserGesture(false);
            }
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    view.getSettings().setJavaScriptEnabled(true);

                    super.onPageFinished(view, url);
                }

                // Returning false makes this web view load every link itself instead of handing it
                // elsewhere.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    /**
                     * 不开新窗口
                     */
                    return false;
                }
            });
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                }
            });
            webView.setInitialScale(2);
            // The web view is handed to ActivitySDK after all settings and clients are set and
            // before loadUrl, so registration precedes the first load.
            ActivitySDK.getInstance().setUniWebView(webView, null);
            webView.loadUrl(url);
            Log.e("webview","loadurl="+url);
        }
        // Applied outside the url check, so the resize happens even when nothing is loaded.
        setLayoutParams(layoutParams);
        Log.e("FreeView","OnUpdateInfo down");

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measured size replaces the computed one, so clamping uses the size the layout
        // actually gave this view.
        width = getMeasuredWidth();
        height = getMeasuredHeight();
    }



    /**
     * Forwards an event straight into the drag logic, bypassing normal dispatch.
     */
    public void OnTouch(MotionEvent ev)
    {
        onTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With dragging off, returns false and leaves the event to other handlers.
        if(!isCanDrag)
        {
            return false;
        }
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                isDrag = false;
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // getX is relative to this view, which moves with every layout() call, so the
                // difference is the shift since the last move rather than since ACTION_DOWN. For
                // example, a down at x=100 and a finger at 110 move the view 10 right, after which
                // the finger reads near 100 again.
                float moveX = event.getX() - downX;
                float moveY = event.getY() - downY;
                // Moves of 3 pixels or less on both axes count as jitter and clear isDrag.
                if (Math.abs(moveX) > 3 || Math.abs(moveY) > 3) {
                    int l = (int) (getLeft() + moveX);
                    int r = l + width;
                    int t = (int) (getTop() + moveY);
                    int b = t + height;

                    // 限制在屏幕范围内
                    if (l < 0) {
                        l = 0;
                        r = l + width;
                    } else if (r > maxWidth) {
                        // Right-edge clamp example: with maxWidth 2400 and width 960, l=1500 gives
                        // r=2460, so r becomes 2400 and l becomes 1440.
                        r = maxWidth;
                        l = r - width;
                    }
                    if (t < 0) {
                        t = 0;
                        b = t + height;
                    } else if (b > maxHeight) {
                        b = maxHeight;
                        t = b - height;
                    }
                    // layout() moves the view without touching its layout params, so a later
                    // layout pass of the parent can put it back at its params position.
                    layout(l, t, r, b);
                    isDrag = true;
                } else {
                    isDrag = false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                break;
            case MotionEvent.ACTION_UP:
                setPressed(false);
                break;
            default:
                break;
        }
        // Always returns false. Under normal dispatch, a false result on ACTION_DOWN means this
        // view gets no further events of that gesture, while events passed through OnTouch still
        // arrive.
        return false;
    }

    /**
     * Reads the default display's pixel width; OnUpdateInfo takes GameContext.WIDTH instead.
     */
    public static int getMaxWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);
        return metric.widthPixels;
    }

    public static int getMaxHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);
        return metric.heightPixels;
    }
}
