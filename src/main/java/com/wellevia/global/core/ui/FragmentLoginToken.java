/*
 * Builds one button for each login type name from the config manager, and each click runs a login
 * flow. A guest login goes straight to ConfigApi, a phone login opens the phone screen through
 * PhoneLoginLauncher, and any other type first signs in with the third-party platform and then
 * sends that result to ConfigApi. Server answers come back through callback(type). A success, like
 * a phone success, ends in done, which saves the login and closes the screen. A TOKEN_ERROR swaps
 * this screen for the token-error screen, while other errors show a toast and tell the game's
 * login listener. The close button and Back tell the listener the login was cancelled.
 */
package com.wellevia.global.core.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellevia.global.base.annotaion.ViewMapping;
import com.wellevia.global.base.resource.ResourceHelper;
import com.wellevia.global.base.util.ToastUtil;
import com.wellevia.global.core.IGlobalSdkAPICallback;
import com.wellevia.global.core.assist.LoginInfoStore;
import com.wellevia.global.core.assist.PhoneLoginLauncher;
import com.wellevia.global.core.bean.LoginBean;
import com.wellevia.global.core.config.AIHelpConfigManager;
import com.wellevia.global.core.manager.GlobalSdkManager;
import com.wellevia.global.core.moudle.record.LoginRecorder;
import com.wellevia.global.core.moudle.record.RecordManager;
import com.wellevia.global.core.net.ConfigApi;
import com.wellevia.global.core.net.request.callback.LoginResponseCallback;
import com.wellevia.global.core.ui.base.BaseLanguageFragment;
import com.wellevia.global.core.utils.ConvertUtil;
import com.wellevia.global.core.utils.LanguageUtil;
import com.wellevia.global.login.ThirdAuthCallback;
import com.wellevia.global.login.ThirdAuthManager;
import com.wellevia.global.login.ThirdAuthResult;

/** The SDK's login screen: a button for each login type of the config. */
public class FragmentLoginToken extends BaseLanguageFragment {
    /** The server's code for a token that it no longer accepts. */
    public static final int TOKEN_ERROR = 1002;

    /**
     * BaseLanguageFragment.onCreateView sets these fields from the layout by resource name before
     * onInitView runs, so they are null before that.
     */
    @ViewMapping(str_ID = "global_login_title", type = "id")
    TextView mTitle;

    @ViewMapping(str_ID = "global_login_types", type = "id")
    LinearLayout mLoginTypes;

    @ViewMapping(str_ID = "global_login_close", type = "id")
    Button mClose;

    @Override
    protected String getLayoutId() {
        // The layout is looked up by this resource name at runtime, not by an R id.
        return "global_fragment_login_token";
    }

    @Override
    protected void onInitData() {
    }

    @Override
    protected void onInitView() {
        for (final String name : AIHelpConfigManager.getInstance().getLoginTypes()) {
            Button button = new Button(mActivity);
            // The button gets no text here; the base class calls refreshLanguage right after
            // onInitView, and that labels the button from this tag.
            button.setTag(name);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // toType maps "phone", "facebook" and "google" to their types and any other
                    // name to TYPE_GUEST, so an unknown name logs in as guest.
                    login(ConvertUtil.toType(name));
                }
            });
            mLoginTypes.addView(button);
        }
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void refreshViewForLanguageChanged(Context context) {
        mTitle.setText(ResourceHelper.getString(context, "global_lib_login_title"));
        mClose.setText(ResourceHelper.getString(context, "global_lib_create_cancel"));
        for (int i = 0; i < mLoginTypes.getChildCount(); i++) {
            Button button = (Button) mLoginTypes.getChildAt(i);
            // The key is built from the tag; e.g. the phone button reads "global_lib_login_phone".
            button.setText(ResourceHelper.getString(context, "global_lib_login_" + button.getTag()));
        }
    }

    @Override
    public void onBackPressed() {
        // The listener may be unset, so it is checked before the game is told of the cancel.
        IGlobalSdkAPICallback.ILoginCallback listener = GlobalSdkManager.getInstance().getLoginListener();
        if (listener != null) {
            listener.onLoginCancel();
        }
        finishSelf();
    }

    private void login(final int type) {
        // The begin event is tracked on every click, before the branch, so it also counts phone
        // logins that are later cancelled.
        LoginRecorder.getEventSink().trackLoginBegin();
        if (type == ConvertUtil.TYPE_GUEST) {
            // Guest login sends no credentials, only the callback that handles the server's answer
            // for TYPE_GUEST.
            ConfigApi.login(mActivity, callback(type), false);
        } else if (type == ConvertUtil.TYPE_PHONE) {
            // The phone screen makes its own server call and handles its own errors; only its
            // success reaches done here, and a cancel leaves this screen open.
            PhoneLoginLauncher.launch(mActivity, new FragmentPhone.PhoneResultListener() {
                @Override
                public void onSuccess(LoginBean loginBean) {
                    done(type, loginBean);
                }

                @Override
                public void onCancel() {
                }
            });
        } else {
            // toAuthPlatform gives the facebook platform for TYPE_FACEBOOK and the google platform
            // for any other type.
            ThirdAuthManager.getInstance().authorize(mActivity, ConvertUtil.toAuthPlatform(type), new ThirdAuthCallback() {
                @Override
                public void onLoginSuccess(ThirdAuthResult authResult) {
                    // The platform's open id and token become the ThirdInfo that the server checks
                    // for this type.
                    ConfigApi.login(mActivity, type, ConvertUtil.toThirdInfo(authResult), callback(type));
                }

                @Override
                public void onLoginFail(Throwable e) {
                    ToastUtil.show(ResourceHelper.getString(mActivity, "global_lib_authority_fail"));
                    // Recorded under the short record type, e.g. "fb" for TYPE_FACEBOOK; the
                    // server is never called for a failed sign-in.
                    RecordManager.getInstance().recordFailure(ConvertUtil.toRecordLoginType(type), "user",
                            "102:third_auth_fail : " + e.getMessage());
                }

                @Override
                public void onLoginCancel() {
                    // The cancel text is looked up in the SDK's language through a localized
                    // context, while the fail text above uses the activity's own resources.
                    ToastUtil.show(ResourceHelper.getString(LanguageUtil.getLocalizedContext(mActivity, LanguageUtil.getLanguage(mActivity)), "global_lib_login_cancel"));
                    RecordManager.getInstance().recordFailure(ConvertUtil.toRecordLoginType(type), "user", "101:101");
                }
            });
        }
    }

    /** A rejected token opens the token-error screen for this login type; other errors go to the game. */
    private LoginResponseCallback<LoginBean> callback(final int type) {
        return new LoginResponseCallback<LoginBean>(mActivity) {
            @Override
            protected String setTag() {
                // ApiCallback puts this string in front of parse and stream error messages.
                return FragmentLoginToken.this.toString();
            }

            @Override
            protected void onError(int code, String errorMsg) {
                // Every error is recorded first as "code:message"; e.g. code 5 with msg "bad" is
                // recorded as "5:bad".
                RecordManager.getInstance().recordFailure(ConvertUtil.toRecordLoginType(type), "user", code + ":" + errorMsg);
                if (code == TOKEN_ERROR) {
                    Bundle args = new Bundle();
                    args.putInt(FragmentTokenErrorUI.LOGIN_TYPE, type);
                    // Mode 1 removes this screen and adds the token-error screen, which gets the
                    // login type in its arguments; the game's listener isn't told here.
                    switchFragment(FragmentTokenErrorUI.class, args, 1);
                    return;
                }
                // Code -1 (no answer, text that doesn't parse, or no code) shows the warm-prompt
                // text; any other failing server code shows the login-fail text.
                ToastUtil.show(ResourceHelper.getString(mActivity, code == -1 ? "global_lib_warm_prompt_hint" : "global_lib_login_fail"));
                IGlobalSdkAPICallback.ILoginCallback listener = GlobalSdkManager.getInstance().getLoginListener();
                if (listener != null) {
                    // The session id is read from GlobalSdkManager when the failure happens.
                    listener.onLoginFail(code, errorMsg, GlobalSdkManager.getInstance().getSessionId());
                }
            }

            @Override
            protected void onSuccess(LoginBean loginBean) {
                done(type, loginBean);
            }
        };
    }

    private void done(int type, LoginBean loginBean) {
        // Saved first, then recorded with the bean's uid, then the screen is removed; done doesn't
        // call the game's login listener.
        LoginInfoStore.save(mActivity, loginBean);
        RecordManager.getInstance().recordSuccess(ConvertUtil.toRecordLoginType(type), loginBean.getUid(), "user");
        finishSelf();
    }
}
