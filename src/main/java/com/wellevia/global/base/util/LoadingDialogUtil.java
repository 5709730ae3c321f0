/*
 * Shows a spinner dialog that can't be cancelled on an activity and returns it for a later
 * dismiss. dismiss ignores a null dialog or one that is already hidden.
 */
package com.wellevia.global.base.util;

import android.app.Activity;

import com.wellevia.global.base.ui.view.LoadingDialog;

public class LoadingDialogUtil {

    public static LoadingDialog show(Activity activity) {
        LoadingDialog dialog = new LoadingDialog(activity);
        dialog.show();
        return dialog;
    }

    public static void dismiss(LoadingDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
