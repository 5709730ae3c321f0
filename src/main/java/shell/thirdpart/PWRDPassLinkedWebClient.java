/*
 * Intercepts WebView navigations to a fixed passport host and turns the redirect's query string
 * into a login result for the game. Both shouldOverrideUrlLoading overloads feed urlIntercept,
 * which splits the query into key=value entries. receiveLoginResult decodes userid, code and
 * state, adds the channel SDK's user id, and sends the JSON to native code as message 2 through
 * ChannelSDK.sendCommonMsgToClient on the GL thread. It then closes GameContext.GAME_WEB_VIEW when
 * one is set.
 */
package shell.thirdpart;

import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

import shell.GameContext;

public class PWRDPassLinkedWebClient extends WebViewClient {
    private static String TAG = PWRDPassLinkedWebClient.class.getSimpleName();

    /**
     * Newer WebView versions deliver a WebResourceRequest and older ones a plain URL string; both
     * paths end in the same check.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Log.v(TAG, "shouldOverrideUrlLoading new");
        return urlIntercept(view, request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.v(TAG, "shouldOverrideUrlLoading old");
        return urlIntercept(view, url);
    }

    public boolean urlIntercept(WebView view, String url) {
        Log.v(TAG, "url:" + url);
        // Only URLs starting with this prefix are handled; any other URL returns false, so the
        // WebView loads it as usual.
        if (url.startsWith("http://passport.example")) {
            try {
                // Split first, then decode each value, so encoded '&' and '=' stay in their value.
                //state=...&code=...&userid=...
                String result = url.substring(url.indexOf("?")+1);

                String[] resultArr = result.split("&");
                if(resultArr != null && resultArr.length > 0){
                    receiveLoginResult(resultArr);
                }

                // Returning true stops the WebView from loading the redirect itself; an exception
                // skips this and falls through to false.
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private void receiveLoginResult(String[] resultArr){

        String userId = "";
        String state = "";
        String token = "";

        // Matching uses contains, tested in the order userid, code, state, and the value is
        // everything after the first '='; a repeated key keeps its last value, a missing key stays
        // "", and "userid=a%26b" yields "a&b".
        for(String entry : resultArr) {
            if (entry.contains("userid=")){
                userId = URLDecoder.decode(entry.substring(entry.indexOf("=") + 1));
            }else if(entry.contains("code=")) {
                token = URLDecoder.decode(entry.substring(entry.indexOf("=") + 1));
            }else if(entry.contains("state=")){
                state = URLDecoder.decode(entry.substring(entry.indexOf("=") + 1));
            }
        }

        // GameContext.SDK supplies the channel's own user id so the game receives both ids in one
        // message.
        String laohuUserId = GameContext.SDK.getUserId();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("laohuUserId", laohuUserId);
            jsonObject.put("state", state);
            jsonObject.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String jsonString = jsonObject.toString();

        // The native call is queued on the GL thread, while the web view is closed right away on
        // the current thread.
        GameContext.GAME_VIEW.runOnGLThread(new Runnable() {
            @Override
            public void run() {

                ChannelSDK.sendCommonMsgToClient(2, jsonString);

            }
        });

        // The null check covers the case where no game web view was shown, so closing is skipped.
        if (GameContext.GAME_WEB_VIEW != null) {
            GameContext.GAME_WEB_VIEW.close();
        }
    }
}
