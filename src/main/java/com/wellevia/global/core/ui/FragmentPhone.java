/*
 * Tracks an event when the view is created. On Login it builds a ThirdInfo from the two fields and
 * sends it to ConfigApi as TYPE_PHONE. A success closes the screen and hands the LoginBean to the
 * static listener. A failure only shows a toast with the server's message and leaves the screen
 * open for another try. Cancel and Back also close the screen and call the listener's onCancel, so
 * listener must be set before the screen is shown.
 */
package com.wellevia.global.core.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.wellevia.global.base.annotaion.ViewMapping;
import com.wellevia.global.base.resource.ResourceHelper;
import com.wellevia.global.base.util.ToastUtil;
import com.wellevia.global.core.bean.LoginBean;
import com.wellevia.global.core.bean.ThirdInfo;
import com.wellevia.global.core.moudle.record.LoginRecorder;
import com.wellevia.global.core.net.ConfigApi;
import com.wellevia.global.core.net.request.callback.LoginResponseCallback;
import com.wellevia.global.core.ui.base.BaseLanguageFragment;
import com.wellevia.global.core.utils.ConvertUtil;

/** Phone login: the number and the code that the player received; the server checks them. */
public class FragmentPhone extends BaseLanguageFragment {
    /** Told of the result, set by PhoneLoginLauncher. */
    public static PhoneResultListener listener;

    /**
     * onSuccess follows a login the server accepted, onCancel follows Cancel or Back; a failed
     * attempt calls neither.
     */
    public interface PhoneResultListener {
        void onSuccess(LoginBean loginBean);

        void onCancel();
    }

    @ViewMapping(str_ID = "global_phone_number", type = "id")
    EditText mNumber;

    @ViewMapping(str_ID = "global_phone_code", type = "id")
    EditText mCode;

    @ViewMapping(str_ID = "global_phone_login", type = "id")
    Button mLogin;

    @ViewMapping(str_ID = "global_phone_cancel", type = "id")
    Button mCancel;

    @Override
    protected String getLayoutId() {
        return "global_fragment_phone";
    }

    @Override
    protected void onInitData() {
        // onInitData runs from onCreateView, so the open event is tracked each time the view is
        // created.
        LoginRecorder.getEventSink().trackOpenPhoneLoginView();
    }

    @Override
    protected void onInitView() {
        mLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginRecorder.getEventSink().trackClickLoginButtonOnPhoneLoginView();
                // Both texts are taken as typed, empty ones included, as the ThirdInfo's two
                // values.
                ThirdInfo phone = new ThirdInfo(mNumber.getText().toString(), mCode.getText().toString());
                ConfigApi.login(mActivity, ConvertUtil.TYPE_PHONE, phone, new LoginResponseCallback<LoginBean>(mActivity) {
                    @Override
                    protected String setTag() {
                        return FragmentPhone.this.toString();
                    }

                    @Override
                    protected void onError(int code, String errorMsg) {
                        // The message follows the localized fail text; for code -1 it is the tag
                        // and exception message that ApiCallback builds.
                        ToastUtil.show(ResourceHelper.getString(mActivity, "global_lib_login_fail") + ": " + errorMsg);
                    }

                    @Override
                    protected void onSuccess(LoginBean loginBean) {
                        // The removal is requested before the listener is told.
                        finishSelf();
                        listener.onSuccess(loginBean);
                    }
                });
            }
        });
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void refreshViewForLanguageChanged(Context context) {
        mNumber.setHint(ResourceHelper.getString(context, "global_lib_phone_number"));
        mCode.setHint(ResourceHelper.getString(context, "global_lib_phone_code"));
        mLogin.setText(ResourceHelper.getString(context, "global_lib_login"));
        mCancel.setText(ResourceHelper.getString(context, "global_lib_create_cancel"));
    }

    @Override
    public void onBackPressed() {
        finishSelf();
        listener.onCancel();
    }
}
