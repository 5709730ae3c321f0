/*
 * Configures a web-activity SDK and bridges its JavaScript messages into the game. init builds a
 * full-screen config with the allowed domains taken from a comma-separated list, a JS action
 * handler and sign info, then initializes the SDK singleton and sets isInit. doAction answers each
 * web message by its funcname: getUserMes returns USER_INFO, custom forwards type and data to
 * native code, ajax returns an empty reply, and share or unknown names get "{}".
 * setWebSecurityDomains runs init only while isInit is false, and destroy clears it again.
 */
package shell.thirdpart;

import android.text.TextUtils;
import android.view.WindowManager;

import com.tortatix.activity.ActivityConfig;
import com.tortatix.activity.ActivitySDK;
import com.tortatix.activity.callback.ResultCallBack;
import com.tortatix.activity.models.BaseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import shell.GameContext;

public class PWRDWebActivitySDK {
    /**
     * Returned verbatim to the page for getUserMes; while it is empty the page gets no callback at
     * all.
     */
    public static String USER_INFO = "";
    private static ActivityConfig.Builder configBuilder;
    /**
     * Lets setWebSecurityDomains initialize only once; destroy resets it so the next call builds a
     * new config.
     */
    private static boolean isInit = false;

    /**
     * Has no guard of its own, so each direct call rebuilds the config and re-initializes the SDK;
     * allowUrls must be non-null for split.
     */
    public static void init(String allowUrls) {
        configBuilder = new ActivityConfig.Builder();

        configBuilder.setSize(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        configBuilder.setPosition(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);

        //配置允许加载网址列表(建议使用https)
        String[] domains = allowUrls.split(",");
        // split(",") keeps surrounding spaces and drops trailing empty entries: "a.com, b.com,"
        // gives "a.com" and " b.com".
        configBuilder.setWebSecurityDomains(domains);

        configBuilder.setOnJsActionListener(new ActivitySDK.OnJsActionListener() {
            @Override
            public void onJsAction(String jsMessage, ResultCallBack resultCallBack) {
                // An empty reply skips the callback, which happens for ajax and for getUserMes
                // when USER_INFO is empty; the default "{}" is always delivered.
                String result = doAction(jsMessage);
                if (!TextUtils.isEmpty(result)) {
                    resultCallBack.onResult(result);
                }
            }
        });

        configBuilder.setOnWebCloseListener(new ActivitySDK.OnWebCloseListener() {
            @Override
            public void onWebClose() {
                //Web页面关闭
            }
        });

        //添加sign信息
        configBuilder.addSignInfo("YOUR_APP_ID", "YOUR_SIGN_KEY");

        ActivityConfig config = configBuilder.build();
        ActivitySDK.getInstance().init(config);

        isInit = true;
    }

    private static String doAction(String messageFromWeb) {
        String response = "{}";
        BaseInfo baseInfo = new BaseInfo(messageFromWeb);
        String funcName = baseInfo.getFuncname();
        if (TextUtils.isEmpty(funcName)) {
            return response;
        }
        String type = "";
        String data = "";
        switch (funcName) {
            case "getUserMes":
                response = USER_INFO;
                break;
            case "share":
                break;
            case "custom":
                // If "type" is missing, getString throws before data is read, so both stay "" and
                // the native event is still sent with empty values; the page then gets "{}".
                try {
                    JSONObject jsonObject = baseInfo.getJsonObject();
                    type = jsonObject.getString("type");
                    data = jsonObject.getString("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                syncWmWebCustomEvent(type, data);
                break;
            case "ajax":
                //异步请求结果处理
                response = "";
                break;
            default:
        }
        return response;
    }

    public static void showWebViewWithUrl(String url) {
        ActivitySDK.getInstance().showWebViewWithUrl(GameContext.CONTEXT, url);
    }

    public static void destroy() {
        ActivitySDK.getInstance().release();
        // Cleared after release so the next setWebSecurityDomains call sets the SDK up again.
        isInit = false;
    }

    public static void setWebSecurityDomains(String allowUrls) {
        // Later calls with a different list are ignored until destroy runs, since the domains are
        // only set inside init.
        if (!isInit) {
            init(allowUrls);
        }
    }

    public static native void syncWmWebCustomEvent(String type, String data);
}
