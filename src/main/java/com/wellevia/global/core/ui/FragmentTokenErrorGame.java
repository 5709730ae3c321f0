/*
 * Shows a blocking dialog after a token error that lets the user log in again with the login type
 * passed in the arguments, or cancel. The confirm button picks one of three routes by that type:
 * guest login, phone login, or a third-party authorization followed by a server login with its
 * result. A server login or phone login that succeeds saves the result, records a success and
 * closes the dialog. A server login that fails shows a hint for code -1, reports to the SDK login
 * listener, records the failure and also closes the dialog. A failed or cancelled third-party
 * authorization only logs and records, so the dialog stays open for another try.
 */
package com.wellevia.global.core.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.wellevia.global.base.annotaion.ViewMapping;
import com.wellevia.global.base.resource.ResourceHelper;
import com.wellevia.global.base.util.Logger;
import com.wellevia.global.base.util.ToastUtil;
import com.wellevia.global.core.assist.LoginInfoStore;
import com.wellevia.global.core.assist.PhoneLoginLauncher;
import com.wellevia.global.core.bean.LoginBean;
import com.wellevia.global.core.bean.ThirdInfo;
import com.wellevia.global.core.manager.GlobalSdkManager;
import com.wellevia.global.core.moudle.record.RecordManager;
import com.wellevia.global.core.net.ConfigApi;
import com.wellevia.global.core.net.request.callback.LoginResponseCallback;
import com.wellevia.global.core.ui.base.BaseLanguageFragment;
import com.wellevia.global.core.utils.ConvertUtil;
import com.wellevia.global.login.ThirdAuthCallback;
import com.wellevia.global.login.ThirdAuthManager;
import com.wellevia.global.login.ThirdAuthResult;

public class FragmentTokenErrorGame extends BaseLanguageFragment {

    /**
     * Bundle key for the login type; onInitData reads it with getInt.
     */
    public static final String LOGIN_TYPE = "login_type";

    private static final String TAG = "---FragmentTokenErrorGame---";
    @ViewMapping(str_ID = "global_token_error_cancel", type = "id")
    Button mGlobalTokenErrorCancel;

    @ViewMapping(str_ID = "global_token_error_ensure", type = "id")
    Button mGlobalTokenErrorEnsure;

    @ViewMapping(str_ID = "tv_token_error_msg", type = "id")
    TextView mTvTokenErrorMsg;

    /**
     * Picks both the retry route and the platform and record type. It stays 0 when there are no
     * arguments or the key is missing, because that is the default of Bundle.getInt.
     */
    private int mServerLoginType;

    @Override
    protected String getLayoutId() {
        return "global_fragment_token_error";
    }

    @Override
    protected void onInitData() {
        // Without arguments the field keeps its default instead of throwing a
        // NullPointerException.
        if (getArguments() != null) {
            mServerLoginType = getArguments().getInt(LOGIN_TYPE);
        }
    }

    @Override
    protected void onInitView() {
        setViews();
    }

    @Override
    protected void refreshViewForLanguageChanged(Context context) {
        refreshLanguageText(context);
    }

    /**
     * The empty body swallows back presses, so the dialog only closes through a button or a login
     * outcome.
     */
    @Override
    public void onBackPressed() {
    }

    private void setViews() {
        // Labels are filled before the listeners are set. The same helper runs again with the new
        // context when the language changes.
        refreshLanguageText(mActivity);
        mGlobalTokenErrorCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No login listener may be set, so cancel checks for null and still closes the
                // dialog.
                if (GlobalSdkManager.getInstance().getLoginListener() != null) {
                    GlobalSdkManager.getInstance().getLoginListener().onLoginCancel();
                }
                FragmentTokenErrorGame.this.finishSelf();
            }
        });
        mGlobalTokenErrorEnsure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0: guest, 7: phone, otherwise third-party
                if (mServerLoginType == ConvertUtil.TYPE_GUEST) {
                    guestLogin();
                } else if (mServerLoginType == ConvertUtil.TYPE_PHONE) {
                    phoneLogin();
                } else {
                    thirdAuth();
                }
            }
        });
    }

    /**
     * 手机号登录
     */
    private void phoneLogin() {
        // A phone login that succeeds saves the result and records it under the type from the
        // response. Cancelling keeps this dialog open.
        PhoneLoginLauncher.launch(mActivity, new FragmentPhone.PhoneResultListener() {
            @Override
            public void onSuccess(LoginBean loginBean) {
                //保存登录信息
                LoginInfoStore.save(mActivity, loginBean);
                //登录成功埋点
                RecordManager.getInstance()
                        .recordSuccess(
                                ConvertUtil.toRecordLoginType(loginBean.getLoginType()),
                                loginBean.getUid(),
                                "user");
                FragmentTokenErrorGame.this.finishSelf();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * 刷新语言文本
     */
    private void refreshLanguageText(Context context) {
        mGlobalTokenErrorEnsure.setText(ResourceHelper.getString(context, "global_lib_login"));
        mGlobalTokenErrorCancel.setText(
                ResourceHelper.getString(context, "global_lib_create_cancel"));
        mTvTokenErrorMsg.setText(ResourceHelper.getString(context, "global_lib_token_error"));
    }

    /**
     * Runs in two steps: authorize on the platform derived from mServerLoginType, then pass the
     * converted result to thirdLogin for the server login.
     */
    private void thirdAuth() {
        ThirdAuthManager
                .getInstance()
                .authorize(
                        mActivity,
                        ConvertUtil.toAuthPlatform(mServerLoginType),
                        new ThirdAuthCallback() {
                            @Override
                            public void onLoginSuccess(ThirdAuthResult authResult) {
                                thirdLogin(mServerLoginType, ConvertUtil.toThirdInfo(authResult));
                            }

                            @Override
                            public void onLoginFail(Throwable e) {
                                // Failure only logs and records and does not call finishSelf, so
                                // the user can press either button again.
                                Logger.error(TAG + "onLoginFail");
                                RecordManager.getInstance()
                                        .recordFailure(
                                                ConvertUtil.toRecordLoginType(mServerLoginType),
                                                "user",
                                                "102:third_auth_fail : " + e.getMessage());
                            }

                            @Override
                            public void onLoginCancel() {
                                // Cancellation is logged at debug level, records code 101 and
                                // leaves the dialog open.
                                Logger.debug(TAG + "onLoginCancel");
                                RecordManager.getInstance()
                                        .recordFailure(
                                                ConvertUtil.toRecordLoginType(mServerLoginType),
                                                "user",
                                                "101:third_auth_cancel");
                            }
                        });
    }

    /**
     * serverType is final because the anonymous callback reads it after login completes.
     */
    private void thirdLogin(
            final int serverType, ThirdInfo thirdInfo) {
        ConfigApi.login(
                mActivity,
                serverType,
                thirdInfo,
                new LoginResponseCallback<LoginBean>(mActivity) {
                    @Override
                    protected String setTag() {
                        // Tags the request with this fragment instance's string form.
                        return FragmentTokenErrorGame.this.toString();
                    }

                    @Override
                    protected void onError(int code, String errorMsg) {
                        Logger.error(
                                TAG
                                        + "thirdLogin fail: code:"
                                        + code
                                        + "  errorMsg:"
                                        + errorMsg);
                        // Only code -1 shows the warm prompt hint toast. Other codes go only to
                        // the log, the listener and the record.
                        if (code == -1) {
                            ToastUtil.show(ResourceHelper.getString(mActivity, "global_lib_warm_prompt_hint"));
                        }
                        if (GlobalSdkManager.getInstance().getLoginListener() != null) {
                            // The listener receives the code and message along with the SDK's
                            // current session id.
                            GlobalSdkManager.getInstance().getLoginListener().onLoginFail(code, errorMsg, GlobalSdkManager.getInstance().getSessionId());
                        }
                        // For example, code 500 with errorMsg "busy" is recorded as "500:busy".
                        RecordManager.getInstance()
                                .recordFailure(
                                        ConvertUtil.toRecordLoginType(serverType),
                                        "user",
                                        code + ":" + errorMsg);
                        // The dialog closes on error as well, so every server response ends it and
                        // the listener decides what follows.
                        FragmentTokenErrorGame.this.finishSelf();
                    }

                    // Success is recorded under the requested serverType rather than the type in
                    // the response.
                    @Override
                    protected void onSuccess(LoginBean loginBean) {
                        //保存登录信息
                        LoginInfoStore.save(mActivity, loginBean);
                        //登录成功埋点
                        RecordManager.getInstance()
                                .recordSuccess(
                                        ConvertUtil.toRecordLoginType(serverType),
                                        loginBean.getUid(),
                                        "user");
                        FragmentTokenErrorGame.this.finishSelf();
                    }
                });
    }

    /**
     * Guest login skips authorization and calls the ConfigApi.login overload that takes a boolean,
     * passing true.
     */
    private void guestLogin() {
        ConfigApi.login(mActivity, new LoginResponseCallback<LoginBean>(mActivity) {
            @Override
            protected String setTag() {
                return FragmentTokenErrorGame.this.toString();
            }

            @Override
            protected void onError(int code, String errorMsg) {
                Logger.error(
                        TAG
                                + "thirdLogin fail: code:"
                                + code
                                + "  errorMsg:"
                                + errorMsg);
                if (code == -1) {
                    ToastUtil.show(ResourceHelper.getString(mActivity, "global_lib_warm_prompt_hint"));
                }
                if (GlobalSdkManager.getInstance().getLoginListener() != null) {
                    GlobalSdkManager.getInstance().getLoginListener().onLoginFail(code, errorMsg, GlobalSdkManager.getInstance().getSessionId());
                }
                // Guest outcomes are recorded under the fixed "ge" type instead of a converted
                // type.
                RecordManager.getInstance()
                        .recordFailure(
                                "ge",
                                "user",
                                code + ":" + errorMsg);
                // As with thirdLogin, a failed guest login still closes the dialog after notifying
                // the listener.
                FragmentTokenErrorGame.this.finishSelf();
            }

            @Override
            protected void onSuccess(LoginBean loginBean) {
                //保存登录信息
                LoginInfoStore.save(mActivity, loginBean);
                //登录成功埋点
                RecordManager.getInstance()
                        .recordSuccess(
                                "ge",
                                loginBean.getUid(),
                                "user");
                FragmentTokenErrorGame.this.finishSelf();
            }
        }, true);
    }
}
