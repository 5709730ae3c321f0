/*
 * Shows the same token error dialog as a UI screen that offers a new login with the type from the
 * arguments, or cancel. Cancel and every failed or cancelled step switch to FragmentLoginToken
 * with a toast. Only a successful login saves the result, records a success and calls finishSelf.
 * The confirm button routes by type to guest login, phone login, or third-party authorization and
 * then a server login. No SDK login listener is notified on any path.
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
import com.wellevia.global.core.moudle.record.RecordManager;
import com.wellevia.global.core.net.ConfigApi;
import com.wellevia.global.core.net.request.callback.LoginResponseCallback;
import com.wellevia.global.core.ui.base.BaseLanguageFragment;
import com.wellevia.global.core.utils.ConvertUtil;
import com.wellevia.global.core.utils.LanguageUtil;
import com.wellevia.global.login.ThirdAuthCallback;
import com.wellevia.global.login.ThirdAuthManager;
import com.wellevia.global.login.ThirdAuthResult;

public class FragmentTokenErrorUI extends BaseLanguageFragment {

    /**
     * Bundle key for the login type; onInitData reads it with getInt.
     */
    public static final String LOGIN_TYPE = "login_type";

    private static final String TAG = "---FragmentTokenErrorUI---";
    @ViewMapping(str_ID = "global_token_error_cancel", type = "id")
    Button mGlobalTokenErrorCancel;

    @ViewMapping(str_ID = "global_token_error_ensure", type = "id")
    Button mGlobalTokenErrorEnsure;

    @ViewMapping(str_ID = "tv_token_error_msg", type = "id")
    TextView mTvTokenErrorMsg;

    /**
     * Picks the retry route and the platform and record type. It stays 0 when arguments or the key
     * are missing, the default of Bundle.getInt.
     */
    private int mServerLoginType;

    @Override
    protected String getLayoutId() {
        return "global_fragment_token_error";
    }

    @Override
    protected void onInitData() {
        // A missing argument bundle leaves the field at its default rather than throwing.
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
     * Back presses are ignored, so leaving the dialog goes through a button or a login outcome.
     */
    @Override
    public void onBackPressed() {
    }

    private void setViews() {
        // Labels are set before the listeners. The helper runs again with the new context when the
        // language changes.
        refreshLanguageText(mActivity);
        mGlobalTokenErrorCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel returns to FragmentLoginToken instead of closing the dialog. The toast
                // text comes from a context localized to the stored language, not from mActivity
                // directly.
                switchFragment(FragmentLoginToken.class, null, 1);
                ToastUtil.show(ResourceHelper.getString(LanguageUtil.getLocalizedContext(mActivity, LanguageUtil.getLanguage(mActivity)), "global_lib_login_cancel"));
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
        // Uses launchAndReturn. A phone login that succeeds saves and records it under the type
        // from the response. Cancelling keeps this dialog shown.
        PhoneLoginLauncher.launchAndReturn(mActivity, new FragmentPhone.PhoneResultListener() {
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
                FragmentTokenErrorUI.this.finishSelf();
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
     * Authorizes on the platform derived from mServerLoginType, and on success passes the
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
                                Logger.error(TAG + "三方登录失败");
                                // A failed authorization shows a toast, returns to
                                // FragmentLoginToken and records code 102 with the Throwable's
                                // message.
                                ToastUtil.show(ResourceHelper.getString(mActivity, "global_lib_authority_fail"));
                                switchFragment(FragmentLoginToken.class, null, 1);
                                RecordManager.getInstance()
                                        .recordFailure(
                                                ConvertUtil.toRecordLoginType(mServerLoginType),
                                                "user",
                                                "102:third_auth_fail : " + e.getMessage());
                            }

                            @Override
                            public void onLoginCancel() {
                                Logger.error(TAG + "三方登录取消");
                                ToastUtil.show(ResourceHelper.getString(mActivity, "global_lib_login_cancel"));
                                switchFragment(FragmentLoginToken.class, null, 1);
                                RecordManager.getInstance()
                                        .recordFailure(
                                                ConvertUtil.toRecordLoginType(mServerLoginType),
                                                "user",
                                                "101:101");
                            }
                        });
    }

    /**
     * serverType is final because the anonymous callback reads it once the request completes.
     */
    private void thirdLogin(
            final int serverType, ThirdInfo thirdInfo) {
        ConfigApi.login(mActivity, serverType, thirdInfo, new LoginResponseCallback<LoginBean>(mActivity) {
            @Override
            protected String setTag() {
                // Tags the request with this fragment instance's string form.
                return FragmentTokenErrorUI.this.toString();
            }

            @Override
            protected void onError(int code, String errorMsg) {
                Logger.error(
                        TAG
                                + "thirdLogin fail: code:"
                                + code
                                + "  errorMsg:"
                                + errorMsg);
                // Only code -1 shows the warm prompt hint toast before the switch back.
                if (code == -1) {
                    ToastUtil.show(ResourceHelper.getString(mActivity, "global_lib_warm_prompt_hint"));
                }
                // A failed server login returns to FragmentLoginToken without calling finishSelf.
                // For example, code 500 with "busy" is recorded as "500:busy".
                switchFragment(FragmentLoginToken.class, null, 1);
                RecordManager.getInstance()
                        .recordFailure(
                                ConvertUtil.toRecordLoginType(serverType),
                                "user",
                                code + ":" + errorMsg);
            }

            // Success is recorded under the login type from the response rather than the requested
            // serverType.
            @Override
            protected void onSuccess(LoginBean loginBean) {
                //保存登录信息
                LoginInfoStore.save(mActivity, loginBean);
                //登录成功埋点
                RecordManager.getInstance()
                        .recordSuccess(
                                ConvertUtil.toRecordLoginType(loginBean.getLoginType()),
                                loginBean.getUid(),
                                "user");
                FragmentTokenErrorUI.this.finishSelf();
            }
        });
    }

    /**
     * Guest login skips authorization and calls the ConfigApi.login overload with the boolean flag
     * set to true.
     */
    private void guestLogin() {
        ConfigApi.login(mActivity, new LoginResponseCallback<LoginBean>(mActivity) {
            @Override
            protected String setTag() {
                return FragmentTokenErrorUI.this.toString();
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
                // A guest failure returns to FragmentLoginToken. Both its failure and success are
                // recorded under the fixed "ge" type.
                switchFragment(FragmentLoginToken.class, null, 1);
                RecordManager.getInstance()
                        .recordFailure(
                                "ge",
                                "user",
                                code + ":" + errorMsg);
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
                // Only a successful guest login closes the dialog.
                FragmentTokenErrorUI.this.finishSelf();
            }
        }, true);
    }
}
