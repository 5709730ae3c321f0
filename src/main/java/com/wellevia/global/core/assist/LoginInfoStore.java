/*
 * Finishes a successful server login. It stores the account as the current UserInfo and keeps a
 * guest's token in preferences for ConfigApi's next guest login. It then records the login event
 * and tells the game's login listener.
 */
package com.wellevia.global.core.assist;

import android.app.Activity;

import com.wellevia.global.base.util.SpUtil;
import com.wellevia.global.core.IGlobalSdkAPICallback;
import com.wellevia.global.core.bean.LoginBean;
import com.wellevia.global.core.bean.UserInfo;
import com.wellevia.global.core.config.AIHelpConfigManager;
import com.wellevia.global.core.manager.GlobalSdkManager;
import com.wellevia.global.core.moudle.record.LoginRecorder;
import com.wellevia.global.core.utils.ConvertUtil;

/** Keeps the signed-in account (and a guest's token for its next login) and tells the game. */
public class LoginInfoStore {
    /**
     * ConfigApi.login sends the value under this key as the guest token unless newToken is set.
     */
    public static final String KEY_GUEST_TOKEN = "preference_param_guest_token";

    public static void save(Activity activity, LoginBean loginBean) {
        AIHelpConfigManager.getInstance().setUserInfo(new UserInfo(loginBean.getUid(), loginBean.getToken(),
                loginBean.getTimestamp(), loginBean.getLoginType()));
        // Only guest logins write the token. Other login types leave the kept guest token as it
        // was.
        if (loginBean.getLoginType() == ConvertUtil.TYPE_GUEST) {
            SpUtil.putString(KEY_GUEST_TOKEN, loginBean.getToken());
        }
        LoginRecorder.getEventSink().trackLoginSdk(loginBean.getUid());
        IGlobalSdkAPICallback.ILoginCallback listener = GlobalSdkManager.getInstance().getLoginListener();
        // The listener is null until GlobalSdkManager.init has run. The account is then still
        // stored and recorded, but the game is not told.
        if (listener != null) {
            listener.onLoginSuccess(loginBean.getUid(), loginBean.getToken(), loginBean.getTimestamp());
        }
    }
}
