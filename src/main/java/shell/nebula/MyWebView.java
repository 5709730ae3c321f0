/*
 * Passes every touch on this WebView to GameContext.GAME_FREE_VIEW, when it is set, after the
 * WebView has handled it. Always returning true keeps the view receiving the rest of each gesture.
 */
package shell.nebula;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import shell.GameContext;

/**
 * 继承自webview
 * 目的是为了解决在webview上的操作响应给接管webview的free界面
 */
public class MyWebView extends WebView {

    public MyWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyWebView(Context context) {
        super(context);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Super runs first so page scrolling and taps still work; its return value is discarded.
        super.onTouchEvent(event);
        if (GameContext.GAME_FREE_VIEW != null) {
            GameContext.GAME_FREE_VIEW.OnTouch(event);
        }
        return true;
    }
}
