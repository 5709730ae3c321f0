/*
 * Stand-in for AIHelp's support chat SDK (not rebuilt): init reports success at once, and showing the
 * chat or the FAQ keeps what was asked for in "shown" and logs it; no chat service is reached.
 */
package com.ljoy.chatbot.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

public class ELvaChatServiceSdk {
    private static final String TAG = "ELvaChatServiceSdk";
    private static OnInitializationCallback initializationCallback;
    private static String userId;
    private static String language;
    /** What was shown last: "elva ..." or "faq ...". */
    public static String shown;

    public interface OnInitializationCallback {
        void onInitialized();
    }

    public static void setOnInitializedCallback(OnInitializationCallback callback) {
        initializationCallback = callback;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void setUserName(String name) {
    }

    public static void init(Activity activity, String appSecret, String domain, String appId) {
        Log.d(TAG, "init " + appId + " at " + domain);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (initializationCallback != null) {
                    initializationCallback.onInitialized();
                }
            }
        });
    }

    public static void setSDKLanguage(String sdkLanguage) {
        language = sdkLanguage;
    }

    public static void showElva(String roleName, String playerId, String serverId, String showContactFlag, HashMap<String, Object> params) {
        shown = "elva " + playerId + " " + roleName + " " + serverId + " " + language + " " + params;
        Log.d(TAG, shown);
    }

    public static void showFAQs(HashMap<String, Object> params) {
        shown = "faq " + userId + " " + language + " " + params;
        Log.d(TAG, shown);
    }
}
