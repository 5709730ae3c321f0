package com.wellevia.global.core.assist;

import android.app.Activity;

import com.wellevia.global.core.ui.FragmentPhone;
import com.wellevia.global.core.ui.base.BaseLanguageFragment;

/** Opens the phone login screen over the current one, which is there again when it closes. */
public class PhoneLoginLauncher {

    public static void launch(Activity activity, FragmentPhone.PhoneResultListener listener) {
        // This is a static hand-off, set before the fragment is shown. A later launch replaces it.
        FragmentPhone.listener = listener;
        BaseLanguageFragment.show(activity, FragmentPhone.class, null);
    }

    /**
     * Same as launch.
     */
    public static void launchAndReturn(Activity activity, FragmentPhone.PhoneResultListener listener) {
        launch(activity, listener);
    }
}
